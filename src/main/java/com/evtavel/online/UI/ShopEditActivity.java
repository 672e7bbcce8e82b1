/*
 * Edits the current user's shop profile. On opening it fetches the stored shop and fills five text
 * fields, and the toolbar button saves them back. Both requests send JSON keyed by the stored user
 * ID, run on an IO thread and report on the main thread with toasts. A status-200 reply with no
 * data leaves the fields blank, so the first save sends only what was typed. Saving leaves the
 * screen open whatever the outcome.
 */
package com.evtavel.online.UI;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.BoolData;
import com.evtavel.online.Data.BtShopData;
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
 * 店铺资料
 * */
public class ShopEditActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView common_title_tv;
    private Button common_bt;
    private EditText shop_name_edit, city_edit, telephone_edit, address_edit, remark_edit;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_shop_edit);
    }

    /**
     * Every view used later is looked up here, so this must run before initEvent and initValue
     * touch them.
     */
    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        common_title_tv = findViewById(R.id.common_title_tv);
        common_bt = findViewById(R.id.common_bt);
        shop_name_edit = findViewById(R.id.shop_name_edit);
        city_edit = findViewById(R.id.city_edit);
        telephone_edit = findViewById(R.id.telephone_edit);
        address_edit = findViewById(R.id.address_edit);
        remark_edit = findViewById(R.id.remark_edit);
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
                ShopEdit();
            }
        });
    }

    @Override
    void initValue() {
        common_title_tv.setText("店铺资料");
        common_bt.setText("保存");
        // Set explicitly so the button shows as the save control whatever its visibility in the
        // layout.
        common_bt.setVisibility(View.VISIBLE);
        // Starts the asynchronous fetch after the screen is set up. The fields fill in only when
        // the reply arrives.
        GetShop();
    }

    /*
     * 获取店铺信息
     * */
    private void GetShop() {
        JSONObject object = new JSONObject();
        try {
            // An unset user ID is sent as an empty string rather than left out.
            object.put("UserID", SPUtils.get(getApplicationContext(), "userID", "").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        // The request runs on an IO thread, and the callbacks come back on the main thread because
        // they write into the EditTexts.
        JsonUtil.getRetrofit().GetShop(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BtShopData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG + "_数据获取失败", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<BtShopData> result) {
                        // isError comes first because a failed call has no response. A non-null
                        // body means the HTTP reply succeeded, and the server's own Status is
                        // checked next.
                        if (!result.isError() && result.response().body() != null) {
                            BtShopData data = result.response().body();
                            // Any Status other than 200 counts as a server-side failure, even when
                            // the HTTP call succeeded.
                            if (data.getStatus() == 200) {
                                BtShopData.DataBean bean = data.getData();
                                // No shop yet: the fields stay empty.
                                if (bean != null) {
                                    // A null field from the server shows as an empty box, because
                                    // setText treats null as empty text.
                                    shop_name_edit.setText(bean.getShopName());
                                    city_edit.setText(bean.getCity());
                                    telephone_edit.setText(bean.getTelephone());
                                    address_edit.setText(bean.getAddress());
                                    remark_edit.setText(bean.getRemark());
                                }
                            } else {
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");
                            }
                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                            onError(new InternalError("异常"));
                        }
                    }
                });
    }

    /*
     * 保存店铺信息
     * */
    private void ShopEdit() {
        // Sends all five fields exactly as typed, untrimmed and possibly empty, because nothing is
        // checked on the client.
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", SPUtils.get(getApplicationContext(), "userID", "").toString());
            object.put("ShopName", shop_name_edit.getText().toString());
            object.put("City", city_edit.getText().toString());
            object.put("Telephone", telephone_edit.getText().toString());
            object.put("Address", address_edit.getText().toString());
            object.put("Remark", remark_edit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        JsonUtil.getRetrofit().ShopEdit(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BoolData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG + "_保存失败", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "保存失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<BoolData> result) {
                        if (!result.isError() && result.response().body() != null) {
                            BoolData data = result.response().body();
                            if (data.getStatus() == 200) {
                                // Success only shows a toast, and the screen stays open for
                                // further edits.
                                ToastUtil.showOk(MyApplication.getContext(), "保存成功。");
                            } else {
                                // Concatenating with "" turns the server's message into text, so a
                                // null message is shown as "null".
                                ToastUtil.showOk(MyApplication.getContext(), data.getErrorMessage() + "");
                            }
                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                            // Reuses onError so this case is logged and toasted the same way as a
                            // transport failure.
                            onError(new InternalError("异常"));
                        }
                    }
                });
    }
}
