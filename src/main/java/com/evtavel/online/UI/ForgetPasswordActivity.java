/*
 * Shows the phone number passed in the "Telephone" extra and lets the user ask the server to reset
 * that account's password. It also offers a one-tap link into a discussion group. initUI reads the
 * extra and binds the three views, initValue starts the group lookup, and initEvent wires the two
 * clickable texts. A reset posts only after the user confirms it in a dialog. The group lookup
 * stores its key in qqGroupKey, which joinQQGroup later appends to a deep-link URI, so tapping
 * join before that reply arrives uses the empty starting key.
 */
package com.evtavel.online.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.Data.StringData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
* 找回
* */
public class ForgetPasswordActivity extends BaseActivity {

    /**
     * curr_tel_tv only displays the number. reset_pwd_tv starts a reset. qq_group_tv both shows
     * the group label from the server and joins the group when tapped.
     */
    TextView reset_pwd_tv, qq_group_tv, curr_tel_tv;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    void initUI() {
        // A missing extra gives null here, and string concatenation then renders the label as
        // "当前号码:null".
        String tel = getIntent().getStringExtra("Telephone");

        curr_tel_tv=findViewById(R.id.curr_tel_tv);
        curr_tel_tv.setText("当前号码:"+tel);
        reset_pwd_tv = findViewById(R.id.reset_pwd_tv);
        qq_group_tv = findViewById(R.id.qq_group_tv);
    }

    @Override
    void initValue() {

        GetQQGroup();

    }

    @Override
    void initEvent() {
        // Both listeners only delegate. The request and Intent work lives in ResetPwd/ResetPwdPost
        // and joinQQGroup.
        reset_pwd_tv.setOnClickListener(    new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     ResetPwd();
                 }
             }

        );
        qq_group_tv.setOnClickListener(    new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     joinQQGroup();
                 }
             }

        );
    }

    private void ResetPwd() {

        // The dialog text says the server allows one reset a day and texts the new password.
        // Confirming is therefore required before ResetPwdPost sends anything, and the negative
        // button does nothing beyond closing the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("系统将重置密码，并将新密码以短信的形式发送到您的手机上。（每天限一次）")
                .setPositiveButton("开始", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        ResetPwdPost();
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                            }
                        }).create()
                .show();
    }

    void ResetPwdPost() {
        try {
            // The number is read again from the launching Intent rather than from the TextView, so
            // the request uses exactly what LoginActivity passed in.
            String telephone = getIntent().getStringExtra("Telephone");

            // A null or empty number stops here with a toast, before any request is built.
            if (TextUtils.isEmpty(telephone)) {

                ToastUtil.showOther(ForgetPasswordActivity.this, "请输入登录帐号，检测登录帐号是否注册过！");
                return;
            }

            // The body is the JSON object {"Telephone": number}, sent with the application/json
            // media type.
            JSONObject json = new JSONObject();
            json.put("Telephone", telephone);
            RequestBody body =
                    RequestBody.create(MediaType.parse("application/json"), json.toString());


            // The call is made on the io scheduler and its callbacks are delivered on the main
            // thread, which lets the toast and dialog code below touch the UI.
            JsonUtil
                    .getRetrofit()
                    .ResetPwd(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport failures and the synthetic error raised in onNext both end
                            // here with the same generic message.
                            ToastUtil.showOk(getApplicationContext(), "数据获取失败，请检查网络连接。");
                        }

                        @Override
                        public void onNext(Result<RegisterAndLoginData> dataResult) {

                            //获取返回的数据
                            if (dataResult.isError() || dataResult.response().body() == null) {
                                // An error Result or an empty body is routed into onError, so both
                                // kinds of failure show one toast.
                                onError(new InternalError("异常"));
                                return;
                            }
                            RegisterAndLoginData data = dataResult.response().body();
                            // Success is decided by the status field inside the body, not by the
                            // HTTP code. Any value other than 200 shows the server's own
                            // errorMessage.
                            if (data.getStatus() == 200) {
                                ToastUtil.showOther(getApplicationContext(), "重置成功，请在短信中查看新密码并登录！");
                                // The dialog repeats the toast so the message stays on screen
                                // after the toast fades. It has no buttons of its own.
                                new AlertDialog.Builder(ForgetPasswordActivity.this)
                                        .setTitle("系统提示")
                                        .setMessage("重置成功，请在短信中查看新密码并登录！.")
                                        .create()
                                        .show();
                            } else {
                                ToastUtil.showOk(getApplicationContext(), data.getErrorMessage());
                            }
                        }

                    });


        } catch (Exception e) {

            // Exceptions thrown while building the JSON are only printed, and the user sees
            // nothing.
            e.printStackTrace();
        }
    }

    /**
     * Stays empty until GetQQGroup gets a status-200 reply. joinQQGroup reads it.
     */
    String qqGroupKey = "";

    private void GetQQGroup() {
        // The lookup sends an empty UserID, so the reply does not depend on who is logged in.
        JSONObject json = new JSONObject();

        try {
            // The checked JSONException still has to be caught even though both key and value are
            // fixed here.
            json.put("UserID", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body =
                RequestBody.create(MediaType.parse("application/json"), json.toString());

        JsonUtil
                .getRetrofit()
                .GetQQGroup(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<StringData>>() {

                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   ToastUtil.showOk(getApplicationContext(), "数据获取失败，请检查网络连接。");
                               }

                               @Override
                               public void onNext(Result<StringData> dataResult) {

                                   //获取返回的数据
                                   if (dataResult.isError() || dataResult.response().body() == null) {
                                       onError(new InternalError("异常"));
                                       return;
                                   }
                                   StringData data = dataResult.response().body();
                                   if (data.getStatus() == 200) {
                                       // The data holds two parts joined by '|', escaped because
                                       // split takes a regex. For example, "label|key" shows
                                       // "一键加讨论群:label" and stores "key" in qqGroupKey.
                                       String qqGroupData = data.getData();
                                       qq_group_tv.setText("一键加讨论群:" + qqGroupData.split("\\|")[0]);
                                       qqGroupKey = qqGroupData.split("\\|")[1];
                                   } else {
                                       ToastUtil.showOk(getApplicationContext(), data.getErrorMessage());
                                   }
                               }

                           }

                );
    }

    /**
     * Returns true when startActivity accepts the Intent and false when it throws, for example
     * when no installed app handles the scheme. The click listener ignores the result.
     */
    public boolean joinQQGroup() {
        Intent i = new Intent();
        i.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqGroupKey));
        try {
            startActivity(i);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

}
