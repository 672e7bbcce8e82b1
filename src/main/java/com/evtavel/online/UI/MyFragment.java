/*
 * Builds the account screen: it inflates the layout, looks up its views, wires their clicks, and
 * loads data from the server through Retrofit calls run on the io scheduler and observed on the
 * main thread. Most request bodies carry the "userID" value read from SPUtils; an empty value
 * counts as logged out. GetUserInfo refreshes the nickname, the new-message badge and the push
 * toggle. GetQQGroup fills qqGroupKey for joinQQGroup, and GetUserInfo fills apiNoticeTimeStr for
 * the message list. LoginOut clears the SPUtils store, opens LoginActivity and finishes the host
 * activity.
 */
package com.evtavel.online.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Constans.URLS;
import com.evtavel.online.Data.BtShopData;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.Data.StringData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.MyLog;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    private TextView name_tv ;//用户登录昵称文本
    private TextView join_qqgroup_tv;//QQ群一键加入
    private TextView product_description_tv;//产品说明
    private TextView about_tv;//关于
    private TextView yinsi_tv ;//隐私政策声明
    private TextView verification_tv ;
    private TextView order_tv ;//我的订单
    private TextView address_tv ;//收货地址
    private TextView cancel_tv;//注销用户
    private TextView close_msg_tv;//关闭消息
    private ToggleButton close_msg_btn;//关闭消息按钮
    private Button login_bt;//登录、注销按钮
    ImageButton again_imgBt;
    private TextView msg_tv;
    private String showReloadMsg = "N" ;
    /**
     * Stays empty until GetQQGroup's reply arrives, so a tap on the join row before that builds a
     * link with no key on the end.
     */
    private String qqGroupKey ="" ; //qq群唯一标志
    /**
     * Reset to false by initValue and set to true only by GetShopDetail, when the reply has status
     * 200 and non-null data.
     */
    private boolean hasShop;//当前用户是否有销售店铺
    private TextView common_title_tv;
    private TextView user_shop_tv;
    private int winHeight;
    private int winWidth;
    /**
     * Holds the server's NoticeTimeStr from the last successful GetUserInfo reply and is handed to
     * the message list as an extra; it stays empty until that reply arrives.
     */
    String apiNoticeTimeStr = "";
    /**
     * The requests whose replies need the fragment attached (getContext()); cleared when its view
     * goes.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    void setContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when a user id is stored, so each return to this screen re-reads the nickname,
        // the badge and the push setting from the server.
        if(CheckIsLogged()){
            GetUserInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribes the pending replies collected in subscriptions, so their callbacks stop
        // once the view is gone.
        subscriptions.clear();
    }

    @Override
    void initUI() {
        // Every field is looked up here, and initEvent and the reply callbacks dereference them,
        // so this must run before either of those.
        name_tv =  rootView.findViewById(R.id.name_tv);
        join_qqgroup_tv= rootView.findViewById(R.id.join_qqgroup_tv);
        product_description_tv= rootView.findViewById(R.id.product_description_tv);
        about_tv= rootView.findViewById(R.id.about_tv);
        yinsi_tv= rootView.findViewById(R.id.yinsi_tv);
        login_bt= rootView.findViewById(R.id.login_bt);
        again_imgBt = rootView.findViewById(R.id.again_imgBt);
        common_title_tv = rootView.findViewById(R.id.common_title_tv);
        common_title_tv.setText("我的");
        msg_tv = rootView.findViewById(R.id.msg_tv);
        user_shop_tv = rootView.findViewById(R.id.user_shop_tv);
        verification_tv = rootView.findViewById(R.id.verification_tv);
        address_tv = rootView.findViewById(R.id.address_tv);
        order_tv = rootView.findViewById(R.id.order_tv);
        cancel_tv = rootView.findViewById(R.id.cancel_tv);
        close_msg_btn = rootView.findViewById(R.id.close_msg_btn);
        close_msg_tv = rootView.findViewById(R.id.close_msg_tv);
    }

    @Override
    void initEvent() {
        name_tv.setOnClickListener(this);
        join_qqgroup_tv.setOnClickListener(this);
        product_description_tv.setOnClickListener(this);
        about_tv.setOnClickListener(this);
        yinsi_tv.setOnClickListener(this);
        login_bt.setOnClickListener(this);
        again_imgBt.setOnClickListener(this);
        user_shop_tv.setOnClickListener(this);
        msg_tv.setOnClickListener(this);
        verification_tv.setOnClickListener(this);
        order_tv.setOnClickListener(this);
        address_tv.setOnClickListener(this);
        cancel_tv.setOnClickListener(this);
        // Fires on user taps, and also when GetUserInfo calls setChecked with a state different
        // from the current one; in both cases EditUser sends the new value to the server and this
        // label text replaces any text set just before.
        close_msg_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                if (isOpen) {
                    EditUser("Y");
                    close_msg_tv.setText("允许地理位置和推送");
                } else {
                    EditUser("N");
                    close_msg_tv.setText("关闭地理位置和推送");
                }
            }
        });
    }

    @Override
    void initValue() {
        // GetQQGroup runs whether or not a user is logged in, since its request sends an empty
        // UserID; the two user-specific requests run only when an id is stored.
        hasShop=false;
        GetQQGroup();
        if(CheckIsLogged()){
            GetUserInfo();
            GetShopDetail();
        }
        winHeight = 1794 ;
        winWidth = 1080 ;
    }

    @Override
    public void onClick(View view) {
        // Read once per click. With no login it is "", so the address and order links end in a
        // bare slash, for example URLS.AddressList()+"/" instead of URLS.AddressList()+"/42".
        String userID = SPUtils.get(getContext(), "userID", "").toString();
        switch (view.getId()){
            case R.id.user_shop_tv:
                Intent intes = new Intent();
                // The shop screen opens whatever hasShop holds, because this branch does not check
                // it.
                intes.setClass(getContext(),ShopPortalActivity.class);
                startActivity(intes);
                break;
            case R.id.address_tv://地址管理
                Intent intent2 = new Intent(getContext(), CommonWeb.class);
                intent2.putExtra("title","收货地址");
                intent2.putExtra("url",URLS.AddressList()+"/"+userID);

                startActivity(intent2);
                break;
            case R.id.order_tv://我的订单
                Intent intent3 = new Intent(getContext(), CommonWeb.class);
                intent3.putExtra("title","我的订单");
                intent3.putExtra("url",URLS.UserOrderList()+"/"+userID);

                startActivity(intent3);
                break;
            case R.id.name_tv://用户登录昵称文本
                // The edit screen opens only for a stored user id; otherwise the tap only shows a
                // toast.
                if(CheckIsLogged()){
                    Intent intent = new Intent(getContext(), UserEditActivity.class);
                    getContext().startActivity(intent);
                }else{
                    ToastUtil.showOk(getActivity(), "请先登录");
                }

                break;
            case R.id.msg_tv://消息中心
                Intent intent1 = new Intent(getContext(), UserMessageListActivity.class);
                // Passes the notice time from the last GetUserInfo reply, or "" if no reply has
                // arrived yet.
                intent1.putExtra("apiNoticeTimeStr",apiNoticeTimeStr);
                getContext().startActivity(intent1);
                break;
            case R.id.cancel_tv://注销用户
                CancelUserDialog();
                break;
            case R.id.join_qqgroup_tv://QQ群一键加入
                joinQQGroup();
                break;
            case R.id.product_description_tv://产品说明
                Intent intent4 = new Intent(getContext(), CommonWeb.class);
                intent4.putExtra("title", "帮助文档");
                intent4.putExtra("url", URLS.Help());
                getContext().startActivity(intent4);
                break;
            case R.id.about_tv://关于
                Intent intent5 = new Intent(getContext(), CommonWeb.class);
                intent5.putExtra("title", "关于我们");
                intent5.putExtra("url", URLS.AboutUs());
                getContext().startActivity(intent5);
                break;
            case R.id.yinsi_tv://隐私
                Intent intent6 = new Intent(getContext(), CommonWeb.class);
                intent6.putExtra("title", "隐私政策声明");
                intent6.putExtra("url", URLS.PrivacyPolicy());
                getContext().startActivity(intent6);
                break;
            case R.id.login_bt://登录
                // Calls LoginOut whatever the button currently says, so both labels lead to
                // clearing the store and opening the login screen.
                LoginOut();
                break;
            case R.id.again_imgBt://刷新
                GetUserInfo();
                GetShopDetail();
                // The toast appears at once, before either reply returns; those replies update the
                // views later on their own.
                ToastUtil.showOk(getActivity(), "已刷新！");
                break;
        }
    }

    private void CancelUserDialog() {
        // The positive button calls DelUser. The negative button's empty listener only lets the
        // dialog close, because AlertDialog buttons dismiss it after their listener runs.
        AlertDialog.Builder ab = new AlertDialog.Builder(getContext()).setTitle("注销用户确认")
                .setPositiveButton("注销用户", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DelUser();
                    }
                })
                .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        TextView msg = new TextView(getContext());
        msg.setText(R.string.cancel_user_msg);

        // LinkMovementMethod lets link spans in the cancel_user_msg text respond to taps inside
        // the dialog.
        msg.setMovementMethod(LinkMovementMethod.getInstance());
        ab.setView(msg);
        ab.show();
    }

    /**
     * Deletes the account on the server. The local logout happens only on status 200.
     */
    void DelUser() {
        try{
            String userID = SPUtils.get(getContext(), "userID", "").toString();
            JSONObject reqJson = new JSONObject();
            // The body is a JSON object with only UserID, for example {"UserID":"42"}; the
            // surrounding catch absorbs a JSONException from put.
            reqJson.put("UserID", userID);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"),reqJson.toString());
            subscriptions.add(JsonUtil.getRetrofit().DelUser(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showOk(MyApplication.getContext(), "注销失败，请检查网络连接。");
                        }

                        @Override
                        public void onNext(Result<RegisterAndLoginData> registerAndLoginDataResult) {
                            // A transport error or an empty body is routed through onError, so the
                            // user sees the same network-failure toast in both cases.
                            if (registerAndLoginDataResult.isError() || registerAndLoginDataResult.response().body() == null) {
                                onError(new InternalError("异常"));
                                return;
                            }
                            RegisterAndLoginData registerAndLoginData = registerAndLoginDataResult.response().body();
                            // Any other status leaves the user logged in with no message shown.
                            if(registerAndLoginData.getStatus()==200){
                                LoginOut();
                            }
                        }
                    }));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean CheckIsLogged(){
        String   userID = SPUtils.get(getContext(), "userID", "").toString();

        Log.e("CheckIsLogged","MyFragment 267 userId:"+userID);
        // The value comes from toString on the stored object, so only an empty string marks the
        // logged-out state.
        if(userID==null||userID.length()==0){
            return false;
        }
        return true;
    }

    private void GetUserInfo() {
        String   userId   = SPUtils.get(getContext(), "userID", "").toString();
        // Read before the request is sent, then compared with the server's NoticeTimeStr when the
        // reply arrives.
        String dbNoticeTimeStr = SPUtils.get(getContext(),"NoticeTimeStr","").toString();
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("UserID",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // RequestBody.create with an application/json media type sends the JSON text as the raw
        // request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),reqJson.toString());

        subscriptions.add(JsonUtil.getRetrofit().GetUserInfo(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG +"_EditFocus", e.getMessage());
                        ToastUtil.showOk(getContext(),"数据获取失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<RegisterAndLoginData> registerAndLoginData) {
                        if (registerAndLoginData.isError() || registerAndLoginData.response().body() == null) {
                            onError(new InternalError("异常"));
                            return;
                        }
                        RegisterAndLoginData rs = registerAndLoginData.response().body();

                        // Only status 200 updates the views and the store; any other status shows
                        // the server's error message as a toast.
                        if(rs.getStatus() == 200){
                            RegisterAndLoginData.DataBean data = rs.getData();
                            name_tv.setText("昵称："+data.getUserName());
                            // Equal times show the plain arrow and different times show the red
                            // badge. This method never writes "NoticeTimeStr", so the badge clears
                            // only once the stored value matches the server's.
                            if(dbNoticeTimeStr.equals(data.getNoticeTimeStr())){
                                //设置非新消息
                                Drawable drawable = getContext().getResources().getDrawable(R.mipmap.arrows_right);
                                // setCompoundDrawables uses the drawable's own bounds, so without
                                // setBounds the icon would have zero size and not appear.
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                msg_tv.setCompoundDrawables(null, null, drawable, null);
                            }else {
                                //设置新消息气泡
                                Drawable drawable = getContext().getResources().getDrawable(R.mipmap.red);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                msg_tv.setCompoundDrawables(null, null, drawable, null);
                            }
                            apiNoticeTimeStr = data.getNoticeTimeStr();

                            // Writes the server's copy of the profile back into the store, so
                            // later calls to CheckIsLogged and the other requests use the id
                            // returned here.
                            SPUtils.put(getContext(), "userID", data.getID());
                            SPUtils.put(getContext(),"userName",data.getUserName());
                            SPUtils.put(getContext(),"telephone",data.getTelephone());
                            SPUtils.put(getContext(),"IsVip",data.getIsVIP());

                            SPUtils.put(getContext(),"IsAllowMsg",data.getIsAllowMsg());

                            // Only an exact "Y" checks the toggle; every other value, including
                            // "N", unchecks it. Each setChecked that changes the state also
                            // triggers the listener from initEvent.
                            if(data.getIsAllowMsg().equals("Y")){
                                close_msg_tv.setText("开启地理位置和推送");
                                close_msg_btn.setChecked(true);
                            }else{
                                close_msg_tv.setText("关闭地理位置和推送");
                                close_msg_btn.setChecked(false);
                            }
                        }else{
                            ToastUtil.showOk(getContext(),rs.getErrorMessage());
                        }
                    }
                }));
    }
    private void GetQQGroup(){

        JSONObject reqJson = new JSONObject();
        try {
            // The group info does not depend on the user, so an empty UserID is sent even when
            // someone is logged in.
            reqJson.put("UserID","");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"),reqJson.toString());

        subscriptions.add(JsonUtil.getRetrofit().GetQQGroup(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<StringData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG +"_EditFocus", e.getMessage());
                        ToastUtil.showOk(getContext(),"数据获取失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<StringData> stringDataResult) {
                        if (stringDataResult.isError() || stringDataResult.response().body() == null) {
                            onError(new InternalError("异常"));
                            return;
                        }
                        StringData stringData = stringDataResult.response().body();
                        if(stringData.getStatus()==200){
                            // 数据格式：群号|群key
                            String qqgroupdata= stringData.getData();
                            // split takes a regex, so the pipe is escaped; an unescaped pipe would
                            // split between every character. For the reply "123|abc", the label
                            // shows 123 and qqGroupKey becomes abc.
                            join_qqgroup_tv.setText("一键加讨论群:"+qqgroupdata.split("\\|")[0]);
                            qqGroupKey=qqgroupdata.split("\\|")[1];
                        }else{
                            ToastUtil.showOk(getContext(),stringData.getErrorMessage());
                        }
                    }
                }));
    }

    private void LoginOut(){
        // Clearing the whole store removes "userID" too, so CheckIsLogged returns false from here
        // on.
        SPUtils.clear(getContext());
        name_tv.setText("请登录");
        SetLoginText("N");
        ToastUtil.showOk(getActivity(),"退出登录成功！");
        Intent intent = new Intent(getContext(), LoginActivity.class);
        startActivityForResult(intent,0);
        // The cast requires this fragment to be hosted by MainActivity. Finishing it leaves the
        // login screen as the only screen open.
        MainActivity m = (MainActivity) getActivity();
        m.finish();
    }

    private void SetLoginText(String isLogin){
        // Putting the constant first makes a null argument fall through to the login label instead
        // of throwing.
        if("Y".equals(isLogin)){
            login_bt.setText("注销");
        }else{
            login_bt.setText("登录");
        }
    }

    /****************
     *
     * 发起手Q客户端申请加群流程，使用 qqGroupKey
     *
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup() {
        Intent intent = new Intent();
        // qqGroupKey is appended as the last query value, so the link is complete only after
        // GetQQGroup has stored a key.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqGroupKey));
        try {
            // startActivity throws when no installed app handles this URI scheme, and that case
            // returns false.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    private void GetShopDetail() {

        // Same reply handling as the other requests, except that this subscription is not added to
        // subscriptions.
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("UserID",SPUtils.get(getContext(), "userID", "").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"),reqJson.toString());
        JsonUtil.getRetrofit().GetShop(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BtShopData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG +"_数据获取失败", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(),"数据获取失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<BtShopData> lstDataResult) {
                        if(!lstDataResult.isError() && lstDataResult.response().body() != null){
                            BtShopData shopData = lstDataResult.response().body();
                            MyLog.d(TAG, shopData.getStatus() + "");
                            if(shopData.getStatus()==200){
                                MyLog.d(TAG +"_获取数据正常",shopData.getStatus()+"");
                                // A 200 reply with null data leaves hasShop unchanged, so false
                                // means no shop has been reported yet.
                                if(shopData.getData()!=null){
                                    hasShop=true;
                                }
                            }else{
                                ToastUtil.showOk(MyApplication.getContext(),"数据获取失败，服务器异常。");

                            }
                        }else {
                            // Logs the Result's error, which is null when the failure was only an
                            // empty body.
                            MyLog.d(TAG +"_网络连接失败", String.valueOf(lstDataResult.error()));
                            onError(new InternalError("异常"));
                        }
                    }
                });
    }

    void EditUser(String isAllowMsg) {
        try{
            String userID = SPUtils.get(getContext(), "userID", "").toString();
            // The local setting changes before the request is sent, so it keeps the new value even
            // if the server call fails.
            SPUtils.put(getContext(),"IsAllowMsg",isAllowMsg);

            JSONObject reqJson = new JSONObject();
            reqJson.put("UserID", userID);

            reqJson.put("IsAllowMsg", isAllowMsg);

            // The push library's registration id for this device is sent with the setting, so the
            // server can link the id to this user.
            String key = JPushInterface.getRegistrationID(getContext());
            Log.e("Home632","EditUser userID:"+userID+",RegistrationID:"+key);
            reqJson.put("RegistrationID", key);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"),reqJson.toString());


            // Only the send is run here; the subscription is not added to subscriptions.
            JsonUtil.getRetrofit().UserEdit(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showOk(MyApplication.getContext(), "保存失败，请检查网络连接。");
                        }

                        @Override
                        public void onNext(Result<RegisterAndLoginData> registerAndLoginDataResult) {
                            // Only failures are reported; a reply with a body is accepted without
                            // checking its status.
                            if (registerAndLoginDataResult.isError() || registerAndLoginDataResult.response().body() == null) {
                                onError(new InternalError("异常"));
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
