/*
 * Login screen where a phone and password form, once the agreement button is checked, posts the
 * credentials as JSON, saves the returned user fields through SPUtils and opens MainActivity. The
 * forgot-password link first sends the typed number to CheckTelephone. Only a status-200 reply
 * opens ForgetPasswordActivity with that number as the "Telephone" extra. initValue shows a
 * privacy dialog whose negative button exits the app. Both requests follow one pattern: a
 * JSONObject body, a Retrofit call from JsonUtil run on the io scheduler, and a main-thread
 * Subscriber that treats body status 200 as success and otherwise toasts the server message.
 */
package com.evtavel.online.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Constans.URLS;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.MyLog;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 登录
 * */

public class LoginActivity extends BaseActivity {

    private EditText phoneEdit, pwdEdit;
    private Button loginBt;
    private TextView registerBt, forget_pwd_bt, user_contract_bt, user_privacy_bt;
    /**
     * A RadioButton used as an agree toggle. Its click listener below makes it uncheckable again,
     * which a plain RadioButton click cannot do.
     */
    private RadioButton login_agree_cbx;
    /**
     * Mirrors the agreement state after each click and starts false, so the first click checks the
     * button.
     */
    private boolean isCheck;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_login);
    }


    @Override
    void initUI() {
        phoneEdit = findViewById(R.id.phone_edit);
        pwdEdit = findViewById(R.id.pwd_edit);
        loginBt = findViewById(R.id.login_bt);
        registerBt = findViewById(R.id.reg_bt);
        forget_pwd_bt = findViewById(R.id.forget_pwd_bt);
        login_agree_cbx = findViewById(R.id.login_agree_cbx);
        user_contract_bt = findViewById(R.id.user_contract_bt);
        user_privacy_bt = findViewById(R.id.user_privacy_bt);
    }

    @Override
    void initEvent() {

        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login runs only once the agreement is checked; otherwise a toast asks for it.
                if (login_agree_cbx.isChecked()) {
                    Login();
                } else {
                    ToastUtil.showOk(LoginActivity.this, "请勾选下面的我同意选项！");
                }


            }
        });
        registerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Register();
            }
        });
        forget_pwd_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginIdCheck();
            }
        });
        user_contract_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // set. Android requires that flag when an activity is started from a non-activity
                // context.
                Intent i = new Intent(getApplicationContext(), CommonWeb.class);
                i.putExtra("title", "用户协议");
                i.putExtra("url", URLS.Help());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
        });
        user_privacy_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the contract link, with the privacy URL and title.
                Intent i = new Intent(getApplicationContext(), CommonWeb.class);
                i.putExtra("title", "隐私政策声明");
                i.putExtra("url", URLS.PrivacyPolicy());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
        });
        login_agree_cbx.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle() result is overwritten by the setChecked that follows, so
                        // the final state is always the opposite of isCheck. Trace: isCheck false
                        // gives checked, then isCheck true; the next click gives unchecked.
                        login_agree_cbx.toggle();
                        if (isCheck) {
                            login_agree_cbx.setChecked(false);
                        } else {
                            login_agree_cbx.setChecked(true);
                        }
                        isCheck = login_agree_cbx.isChecked();
                    }
                }
        );

    }

    @Override
    void initValue() {

        CheckUserPrivacy();
    }


    void LoginIdCheck() {

        try {

            // Declared final so the anonymous Subscriber can pass the same text to
            // ForgetPasswordActivity.
            final String currentTelephone = phoneEdit.getText().toString();

            // An empty field stops here with a toast, before any request.
            if (TextUtils.isEmpty(currentTelephone)) {
                ToastUtil.showOther(LoginActivity.this, "请输入登录帐号，检测登录帐号是否注册过！");
                return;
            }

            JSONObject json = new JSONObject();
            json.put("Telephone", currentTelephone);
            RequestBody body =
                    RequestBody.create(MediaType.parse("application/json"), json.toString());


            // CheckTelephone decides whether the reset screen may open. The number is sent as
            // {"Telephone": number}.
            JsonUtil
                    .getRetrofit()
                    .CheckTelephone(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showOk(LoginActivity.this, "数据获取失败，请检查网络连接。");
                        }

                        @Override
                        public void onNext(Result<RegisterAndLoginData> dataResult) {

                            //获取返回的数据
                            if (dataResult.isError() || dataResult.response().body() == null) {
                                // An error Result or an empty body is turned into onError so both
                                // failures show one toast.
                                onError(new InternalError("异常"));
                                return;
                            }
                            RegisterAndLoginData data = dataResult.response().body();
                            // Status 200 opens the reset screen with the typed number. Any other
                            // status shows the server message and leaves the user here.
                            if (data.getStatus() == 200) {
                                //进入找回密码页面
                                Intent i = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                                i.putExtra("Telephone", currentTelephone);
                                startActivity(i);
                            } else {
                                ToastUtil.showOk(LoginActivity.this, data.getErrorMessage());
                            }

                        }

                    });


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sends both fields exactly as typed, with no local checks. A rejection is reported through
     * the server's errorMessage below.
     */
    void Login() {
        try {
            JSONObject json = new JSONObject();
            json.put("Telephone", phoneEdit.getText().toString());
            json.put("Password", pwdEdit.getText().toString());
            RequestBody body =
                    RequestBody.create(MediaType.parse("application/json"), json.toString());


            JsonUtil
                    .getRetrofit()
                    .UserLogin(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showOk(LoginActivity.this, "登录失败，请检查网络连接。");
                        }

                        @Override
                        public void onNext(Result<RegisterAndLoginData> dataResult) {

                            //获取返回的数据
                            if (dataResult.isError() || dataResult.response().body() == null) {
                                onError(new InternalError("异常"));
                                return;
                            }
                            RegisterAndLoginData data = dataResult.response().body();
                            if (data.getStatus() == 200) {

                                // The fields of the returned user record are copied into storage
                                // one by one.
                                final RegisterAndLoginData.DataBean d = data.getData();

                                MyLog.d(TAG, "login userID:" + d.getID());
                                // These five keys are what other screens read back.
                                // MainActivity.CheckIsLogged treats a non-empty "userID" as logged
                                // in.
                                SPUtils.put(LoginActivity.this, "userID", d.getID());
                                SPUtils.put(LoginActivity.this, "userName", d.getUserName());
                                SPUtils.put(LoginActivity.this, "telephone", d.getTelephone());
                                SPUtils.put(LoginActivity.this, "IsVip", d.getIsVIP());
                                SPUtils.put(LoginActivity.this, "IsAllowMsg", d.getIsAllowMsg());
                                MyApplication.finishLogin();
                                // LoginActivity does not call finish() itself before MainActivity
                                // opens.
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            } else {
                                ToastUtil.showOk(LoginActivity.this, data.getErrorMessage());
                            }

                        }

                    });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Consume every key press, including back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because back is swallowed too, the user can leave this screen only by logging in or by
        // the privacy dialog's exit button.
        return true;
    }


    private void Register() {

        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed.
        Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(i);
    }

    // 用户隐私协议
    private void CheckUserPrivacy() {
        // Shown each time initValue runs. "同意并继续" only closes the dialog and nothing records the
        // choice, while "退出应用" shows a toast and then calls Exit().
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("隐私政策提示")
                .setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.showOk(LoginActivity.this, "退出应用");
                        Exit();
                    }
                });
        // A TextView with LinkMovementMethod is used instead of setMessage so that links inside
        // R.string.main_content can be tapped.
        TextView view = new TextView(this);
        view.setText(R.string.main_content);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setView(view);
        builder.show();
    }

}
