/*
 * Shows the WeChat top-up screen: a month counter, the price it gives, the user's name and current
 * end time, and the end time the chosen months would reach. initValue builds the counter and
 * starts two requests. GetUserInfo, through Retrofit and RxJava, fills name, end time and the
 * monthly fee. GetEndTimePost, on a plain thread, fetches the new end time now and on every count
 * change. The static monthFee, 10 until the server's fee arrives, feeds the price label and the
 * pay amount, and pay hands the count and amount to WeixinPayUtil on a new thread.
 */
package com.evtavel.online.UI;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evtavel.online.Constans.URLS;
import com.evtavel.online.Control.AddAndSubView;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;
import com.evtavel.online.Util.WeixinPayUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayWxActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleTv;
    AddAndSubView addAndSubView;
    /**
     * Fee per month, multiplied by the counter value for both the price label and the pay amount.
     * Being static, a value parsed by one instance stays for later instances of this activity in
     * the same process.
     */
    static int monthFee=10;
    private  TextView txt_username,txt_curr_endtime,txt_endtime,product_price;


    @Override
    void setContentView() {
        setContentView(R.layout.activity_wx_pay);
    }

    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        titleTv = findViewById(R.id.common_title_tv);
        txt_username= findViewById(R.id.txt_username);
        txt_curr_endtime = findViewById(R.id.txt_curr_endtime);
        txt_endtime = findViewById(R.id.txt_endtime);
        product_price = findViewById(R.id.product_price);
    }

    @Override
    void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    void initValue() {
        titleTv.setText("微信充值");
        initControl();
    }

    /**
     * Called from initValue and must run after initUI, since the listener and GetUserInfo write to
     * the text fields found there.
     */
    private  void  initControl(){
        LinearLayout layAddnum = findViewById(R.id.lay_addnumber);
        // The initial count 3 must stay in step with the hard-coded "3" sent to GetEndTimePost.
        addAndSubView = new AddAndSubView(this.getApplicationContext(), 3);
        layAddnum.addView(addAndSubView);
        // Each change updates the price at once with the current monthFee, e.g. 4 months at 10
        // shows "40元", then requests the matching end time.
        addAndSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int num) {
                product_price.setText(Integer.toString(monthFee*num)+"元");
                GetEndTimePost(Integer.toString(num));
            }
        });
        // The two requests run independently; the user info reply also recomputes the price from
        // whatever count the counter holds when it arrives.
        GetUserInfo();
        GetEndTimePost("3");
    }

    /**
     * Runs on a plain thread so the blocking getPostJson call stays off the main thread. month is
     * the count as decimal text. Any exception, from the network or a missing key, is printed and
     * toasted. An answer is shown only while the counter still holds its month.
     */
    private  void GetEndTimePost(final String month){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    String userid =  SPUtils.get(getApplicationContext(), "userID", "").toString();
                    String actionUrl = URLS.GetEndTime();
                    JsonUtil jsonUtil = new JsonUtil();
                    JSONObject paramsJsonObject = new JSONObject();
                    paramsJsonObject.put("UserID", userid);
                    paramsJsonObject.put("Month", month);
                    JSONObject outputJson = jsonUtil.getPostJson(actionUrl, paramsJsonObject);
                    // Only Status 200 updates the label; any other status toasts without touching
                    // the views.
                    if (outputJson.getInt("Status")==200)
                    {
                        final String endtime = outputJson.getString("Data");
                        // views may only be touched on the main thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (month.equals(Integer.toString(addAndSubView.getNum()))) {
                                    txt_endtime.setText(endtime);
                                }
                            }
                        });
                    }
                    else
                    {
                        ToastUtil.showOk(getApplicationContext(), "程序异常，稍后再试！");
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                    ToastUtil.showOk(getApplicationContext(), "数据获取失败，请检查网络连接。");
                }

            }
        }).start();
    }

    void GetUserInfo(){
        String userid =  SPUtils.get(getApplicationContext(), "userID", "").toString();
        JSONObject paramsJsonObject = new JSONObject();
        try
        {
            paramsJsonObject.put("UserID", userid);
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        // The body is the JSON text with a single UserID key, sent with content type
        // application/json.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), paramsJsonObject.toString());
        JsonUtil.getRetrofit().GetUserInfo(body)
                .subscribeOn(Schedulers.io())                //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())    //回到主线程去处理请求结果
                .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(final Throwable e) {

                                   ToastUtil.showOk(getApplicationContext(), "数据获取失败，请检查网络连接。");

                               }

                               @Override
                               public void onNext(final Result<RegisterAndLoginData> result) {
                                   // isError is tested first because Retrofit's Result carries no
                                   // response in that case, so the short-circuit keeps response()
                                   // from being dereferenced. Both failure kinds are routed to
                                   // onError for a single toast.
                                   if (result.isError() || result.response().body() == null) {
                                       onError(new InternalError("异常"));
                                       return;
                                   }
                                   RegisterAndLoginData re = result.response().body();
                                   // Any status other than 200 shows the server's error message
                                   // and leaves the labels and monthFee unchanged.
                                   if (re.getStatus() == 200) {
                                       txt_username.setText(re.getData().getUserName());
                                       txt_curr_endtime.setText(re.getData().getEndTime());
                                       monthFee = Integer.parseInt(re.getData().getMonthFee());
                                       // The counter's months times the fee. For example, 3
                                       // months at a fee of 15 show "45元".
                                       product_price.setText(Integer.toString(addAndSubView.getNum()*monthFee)+"元");
                                   }
                                   else {
                                       ToastUtil.showOk(getApplicationContext(), re.getErrorMessage());
                                   }
                               }

                           }
                );
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Run on a new thread by pay. It reads the counter's current value and passes the month count
     * and the amount months × monthFee × 100 as decimal strings, with an empty string as the
     * second argument; e.g. 3 months at a fee of 10 gives "3" and "3000".
     */
    private Runnable payWeixinRunnable = new Runnable() {

        @Override
        public void run() {
            int months = addAndSubView.getNum();

            WeixinPayUtil.payWeixin(PayWxActivity.this,Integer.toString(months),"",Integer.toString(months*monthFee*100));
        }
    };
    /**
     * Its public (View) signature is the form a layout onClick attribute can call; nothing in this
     * class registers it as a listener. Each call starts a new thread running the same runnable.
     */
    public  void pay(View v) {
        Thread payThread = new Thread(payWeixinRunnable);
        payThread.start();
    }

}
