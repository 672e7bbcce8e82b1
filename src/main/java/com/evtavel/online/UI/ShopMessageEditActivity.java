/*
 * Posts a new shop update made of a title and content typed by the user. The toolbar button sends
 * them with the stored user ID as a JSON body on an IO thread and handles the reply on the main
 * thread. On status 200 the screen closes. Otherwise it stays open with the typed text intact, so
 * the user can press publish again.
 */
package com.evtavel.online.UI;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.BoolData;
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

/*
 * 发布动态
 * */
public class ShopMessageEditActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView common_title_tv;
    private Button common_bt;
    private EditText title_edit, content_edit;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_shop_message_edit);
    }

    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        common_title_tv = findViewById(R.id.common_title_tv);
        common_bt = findViewById(R.id.common_bt);
        title_edit = findViewById(R.id.title_edit);
        content_edit = findViewById(R.id.content_edit);
    }

    @Override
    void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        common_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopMessageEdit();
            }
        });
    }

    @Override
    void initValue() {
        common_title_tv.setText("发布动态");
        common_bt.setText("发布");
        // Made visible here because this screen uses the toolbar button as its publish control.
        common_bt.setVisibility(View.VISIBLE);
    }

    /**
     * Both fields are sent as typed, empty ones included, because nothing is checked before the
     * request.
     */
    private void ShopMessageEdit() {
        JSONObject object = new JSONObject();
        try {
            // An unset user ID is sent as an empty string.
            object.put("UserID", SPUtils.get(getApplicationContext(), "userID", "").toString());
            object.put("Title", title_edit.getText().toString());
            object.put("Content", content_edit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        // The request runs on an IO thread and the callbacks on the main thread, because onNext
        // may toast and finish the activity.
        JsonUtil.getRetrofit().ShopMessageEdit(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BoolData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG + "_发布失败", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "发布失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<BoolData> result) {
                        // isError is tested before response() because a failed call has no
                        // response. A body is present only for a successful HTTP reply.
                        if (!result.isError() && result.response().body() != null) {
                            BoolData data = result.response().body();
                            if (data.getStatus() == 200) {
                                ToastUtil.showOk(MyApplication.getContext(), "发布成功。");
                                // Closing only after status 200 keeps the user's text on screen
                                // for any failure.
                                finish();
                            } else {
                                // Shows the server's message, and a null message appears as "null"
                                // because of the "" concatenation.
                                ToastUtil.showOk(MyApplication.getContext(), data.getErrorMessage() + "");
                            }
                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                            // Calls onError by hand so this case gets the same log and toast as a
                            // transport failure.
                            onError(new InternalError("异常"));
                        }
                    }
                });
    }
}
