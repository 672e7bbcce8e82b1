/*
 * Registration screen. Once the phone and nickname fields are non-empty and the two password
 * fields match, it posts the form as JSON through Retrofit. On status 200 it stores the returned
 * id, name and phone through SPUtils and opens MainActivity. The login link opens LoginActivity
 * instead. Replies are handled on the main thread, and a failed Result is passed into onError, so
 * both kinds of failure show the same toast.
 */
package com.evtavel.online.UI;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.RegisterAndLoginData;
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
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity {

    private EditText phoneEdit, nameEdit, pwdEdit, rePwdEdit;
    private TextView loginBt;
    private Button registerBt;

    /**
     * Last reply body. It is set only when the reply arrived with a non-null body.
     */
    RegisterAndLoginData registerAndLoginData;


    @Override
    void setContentView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    void initUI() {
        phoneEdit = findViewById(R.id.phone_edit);
        nameEdit = findViewById(R.id.name_edit);
        pwdEdit = findViewById(R.id.pwd_edit);
        rePwdEdit = findViewById(R.id.re_pwd_edit);
        loginBt = findViewById(R.id.login_bt);
        registerBt = findViewById(R.id.reg_bt);

    }

    @Override
    void initEvent() {
        loginBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });
        registerBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure: empty phone, empty
                // nickname, then password mismatch. Two empty passwords count as matching and
                // pass.
                String phone = phoneEdit.getText().toString();
                String name = nameEdit.getText().toString();
                if (phone.isEmpty()) {
                    ToastUtil.showOk(getApplication(), "登录帐号不能为空！");
                } else if (name.isEmpty()) {
                    ToastUtil.showOk(getApplication(), "昵称不能为空！");
                } else if (!pwdEdit.getText().toString().equals(rePwdEdit.getText().toString()))
                    ToastUtil.showOk(getApplication(), "两次输入密码不一样！");
                else {
                    Register();
                }


            }
        });
    }


    @Override
    void initValue() {

    }


    /**
     * Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed. This
     * activity stays on its stack.
     */
    private void Login() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Sends Telephone, Name and Password together with fixed Sex and PrdName values and the device
     * model with a fixed suffix.
     */
    void Register() {

        JSONObject json = new JSONObject();

        try {
            json.put("Telephone", phoneEdit.getText().toString());
            json.put("Name", nameEdit.getText().toString());
            json.put("Password", pwdEdit.getText().toString());
            json.put("Sex", "男");
            json.put("PrdName", "农友");
            json.put("PhoneModel", Build.MODEL + "_Vivo");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
        JsonUtil.getRetrofit().UserReg(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG + "_失败125", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请检查网络连接。");

                    }

                    @Override
                    public void onNext(Result<RegisterAndLoginData> registerAndLoginDataResult) {
                        if (!registerAndLoginDataResult.isError() && registerAndLoginDataResult.response().body() != null) {
                            registerAndLoginData = registerAndLoginDataResult.response().body();
                            MyLog.d(TAG, registerAndLoginData.getStatus() + "");
                            if (registerAndLoginData.getStatus() == 200) {
                                // The userID written here is the value PredictionFragment reads
                                // back to fill UserID in its requests. IsVip is always stored as Y
                                // on this path.
                                SPUtils.put(RegisterActivity.this,"userID",registerAndLoginData.getData().getID());
                                SPUtils.put(RegisterActivity.this,"userName",registerAndLoginData.getData().getUserName());
                                SPUtils.put(RegisterActivity.this,"telephone",registerAndLoginData.getData().getTelephone());
                                SPUtils.put(RegisterActivity.this,"IsVip","Y");
                                ToastUtil.showOk(getApplicationContext(), "农友注册成功！");
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            } else {
                                // Any other status shows the error message from the server's
                                // reply.
                                ToastUtil.showOk(MyApplication.getContext(), registerAndLoginData.getErrorMessage());
                            }

                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(registerAndLoginDataResult.error()));
                            // onError is called directly, so the stream itself has not failed and
                            // its empty onCompleted still runs afterwards.
                            onError(new InternalError("异常"));

                        }
                    }
                });
    }
}
