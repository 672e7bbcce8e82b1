/*
 * Shows and edits the signed-in user's profile and lets the user delete the account. GetUserInfo,
 * EditUser and DelUser each read the user ID stored under "userID" through SPUtils, wrap it in a
 * JSON body, and post it through the Retrofit service from JsonUtil. The request runs on an IO
 * thread and the result is handled on the main thread. A status of 200 counts as success, and any
 * other status shows the server's error message as a toast. Loading starts in initValue, saving
 * comes from the save button, and deletion runs only after a confirm dialog; a successful deletion
 * ends in LoginOut.
 */
package com.evtavel.online.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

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

public class UserEditActivity extends BaseActivity {

    /**
     * Bound to the same view id as titleTv; this reference is the one used to set the screen
     * title.
     */
    private TextView common_title_tv;
    private Toolbar toolbar;
    private TextView titleTv;
    /**
     * The only editable field on the screen; its text is sent as "Name" by EditUser.
     */
    private EditText name_edit;
    /**
     * phone_tv, create_time_tv and vip_endtime_tv are read-only labels filled by GetUserInfo from
     * the server response.
     */
    private TextView phone_tv;
    private TextView create_time_tv;
    private TextView vip_endtime_tv;
    private Button save_bt;
    private Button del_bt;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_user_edit);
    }

    @Override
    void initUI() {
        // initEvent and initValue dereference these fields, so they rely on this binding having
        // run first.
        name_edit = findViewById(R.id.name_edit);
        phone_tv = findViewById(R.id.phone_tv);
        create_time_tv = findViewById(R.id.create_time_tv);
        vip_endtime_tv = findViewById(R.id.vip_endtime_tv);
        save_bt = findViewById(R.id.save_bt);
        del_bt = findViewById(R.id.del_bt);
        toolbar = findViewById(R.id.common_toolbar);
        titleTv = findViewById(R.id.common_title_tv);
        common_title_tv = findViewById(R.id.common_title_tv);
        common_title_tv.setText("个人资料");
    }

    @Override
    void initEvent() {
        // Saving needs no confirmation, unlike deletion below.
        save_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditUser();
            }
        });
        del_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the positive button leads to DelUser, so closing the dialog any other way
                // leaves the account untouched.
                new AlertDialog.Builder(UserEditActivity.this)
                        .setTitle("提示")
                        .setMessage("删除后相关资料将清空且不可恢复，确认删除吗？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DelUser();
                            }
                        })
                        .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                            // The negative button does nothing beyond the dialog's own dismissal.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .create().show();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    void initValue() {
        // Fills the profile views once when the screen is set up.
        GetUserInfo();
    }
    /**
     * Sends the stored user ID and the current text of name_edit to UserEdit and reports the
     * outcome with a toast; the views are not reloaded afterwards.
     */
    void EditUser() {
        try {
            // Falls back to an empty string when no ID has been stored.
            String userID = SPUtils.get(getApplicationContext(), "userID", "").toString();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserID", userID);
            jsonObject.put("Name", name_edit.getText().toString());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            // subscribeOn(io) keeps the network call off the UI thread, and observeOn(mainThread)
            // lets the callbacks show toasts and touch views.
            JsonUtil.getRetrofit().UserEdit(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showOk(UserEditActivity.this, "保存失败，请检查网络连接。");
                        }

                        @Override
                        public void onNext(Result<RegisterAndLoginData> dataResult) {
                            // Result delivers transport failures through onNext with isError()
                            // true and no response. The || short-circuits, so response() is only
                            // read when there is no error. A missing body is treated as a failure
                            // as well, and both cases end in the network-failure toast.
                            if (dataResult.isError() || dataResult.response().body() == null) {
                                onError(new InternalError("异常"));
                                return;
                            }
                            RegisterAndLoginData body = dataResult.response().body();
                            if (body.getStatus() == 200) {
                                ToastUtil.showOk(UserEditActivity.this,"保存成功，请返回！");
                            } else {
                                // A non-200 status is a server-side rejection, so the server's own
                                // message is shown instead of the generic one.
                                ToastUtil.showOk(UserEditActivity.this, body.getErrorMessage());
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Requests the profile for the stored user ID and writes it into the four views. On a non-200
     * status or any failure it leaves them as they are and shows a toast.
     */
    void GetUserInfo() {
        String userID = SPUtils.get(getApplicationContext(), "userID", "").toString();
        JSONObject jsonObject = new JSONObject();
        try {
            // put can only throw here for an invalid key or value; the request is sent even if it
            // does.
            jsonObject.put("UserID",userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        JsonUtil.getRetrofit().GetUserInfo(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {

                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onNext(Result<RegisterAndLoginData> responseBodyResult) {

                        if (responseBodyResult.isError() || responseBodyResult.response().body() == null) {
                            onError(new InternalError("异常"));
                            return;
                        }
                        RegisterAndLoginData body = responseBodyResult.response().body();
                        if (body.getStatus() == 200) {
                            RegisterAndLoginData.DataBean data = body.getData();
                            // Only the name goes into the editable field unprefixed, so saving
                            // right after loading sends it back unchanged.
                            name_edit.setText(""+data.getUserName());
                            // The other fields get fixed label prefixes and are display-only.
                            phone_tv.setText("帐号："+data.getTelephone());
                            vip_endtime_tv.setText("会员有效期："+data.getEndTime());
                            create_time_tv.setText("注册日期："+data.getCreateTimeStr());
                        } else {
                            ToastUtil.showOk(getApplicationContext(), body.getErrorMessage());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Logged under the activity TAG with an "_EditFocus" suffix before the
                        // user-facing toast.
                        MyLog.e(TAG+"_EditFocus",e.getMessage());
                        ToastUtil.showOk(getApplicationContext(), "数据获取失败，请检查网络连接。");
                    }
                });
    }
    /**
     * Asks the server to delete the stored user. On status 200 it shows a non-cancellable dialog
     * whose button leads to LoginOut; otherwise it shows a toast and the user stays signed in.
     */
    void DelUser() {
        try {
            String userID = SPUtils.get(getApplicationContext(), "userID", "").toString();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("UserID", userID);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
            JsonUtil.getRetrofit().DelUser(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showOk(UserEditActivity.this, "注销失败，请检查网络连接。");
                        }

                        @Override
                        public void onNext(Result<RegisterAndLoginData> dataResult) {
                            if (dataResult.isError() || dataResult.response().body() == null) {
                                onError(new InternalError("异常"));
                                return;
                            }
                            RegisterAndLoginData body = dataResult.response().body();
                            if (body.getStatus() == 200) {
                                // This dialog has only a positive button and can not be cancelled,
                                // so LoginOut runs when that button is pressed.
                                new AlertDialog.Builder(UserEditActivity.this)
                                        .setCancelable(false)
                                        .setTitle("提示")
                                        .setMessage("帐号已删除，期待和您再次相遇！")
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                LoginOut();
                                            }
                                        })
                                        .create().show();
                            } else {
                                // The account still exists here, so no local state is cleared.
                                ToastUtil.showOk(UserEditActivity.this, body.getErrorMessage());
                            }
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Clears every value saved through SPUtils, including "userID", so later screens no longer see
     * a signed-in user. LoginActivity is started before MyApplication.finishAllActivity() is
     * called.
     */
    private void LoginOut() {
        SPUtils.clear(getApplicationContext());
        ToastUtil.showOk(getActivity(), "注销成功");
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivityForResult(intent, 0);
        MyApplication.finishAllActivity();
    }
}
