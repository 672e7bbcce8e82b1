/*
 * Shop management hub: menu entries open web pages, the product-post list, the payment screen or
 * the shop editor, with VIP checks guarding the shop-related ones. initValue resets hasShop and
 * starts two independent requests. GetUserInfo stores the user's ID, name, phone and VIP flag in
 * SharedPreferences, and GetShopDetail sets hasShop and shopID when a shop comes back. Click
 * handlers read those fields and the stored IsVip flag, so before the replies arrive they see
 * hasShop false and shopID null. CheckHasShop offers shop creation through CreateShop or opens the
 * editor, and PayTips sends non-VIP users to payment.
 */
package com.evtavel.online.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Constans.URLS;
import com.evtavel.online.Data.BoolData;
import com.evtavel.online.Data.BtShopData;
import com.evtavel.online.Data.RegisterAndLoginData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.MyLog;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 商品入口界面
 * */
public class ShopPortalActivity extends BaseActivity implements IUiListener {
    private Toolbar toolbar;
    private Button common_bt;
    private TextView common_title_tv;
    /**
     * These TextViews act as menu entries; initEvent gives each one its click handler.
     */
    private TextView  money_tv, shopmsg_tv, product_description_tv, join_vip_tv,vip_endtime_tv,user_shop_tv,goods_tv,order_tv;
    //是否已开设店铺
    private boolean hasShop;

    /**
     * ID of the user's shop, taken from GetShopDetail's reply; it stays null until a reply carries
     * a shop, and the order entry checks it before building its URL.
     */
    private String shopID;


    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        common_bt = findViewById(R.id.common_bt);
        // The top-right button is made visible, but the click handler initEvent gives it does
        // nothing.
        common_bt.setVisibility(View.VISIBLE);
        user_shop_tv = findViewById(R.id.user_shop_tv); //个人店铺
        goods_tv = findViewById(R.id.goods_tv); //产品上架
        money_tv = findViewById(R.id.money_tv); //申请提现
        shopmsg_tv = findViewById(R.id.shopmsg_tv); //产品动态发布
        vip_endtime_tv = findViewById(R.id.vip_endtime_tv);
        join_vip_tv = findViewById(R.id.join_vip_tv);
        common_title_tv = findViewById(R.id.common_title_tv);
        common_title_tv.setText("经营店铺");
        order_tv = findViewById(R.id.order_tv);
        product_description_tv = findViewById(R.id.product_description_tv);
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

            }
        });
        user_shop_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either prompts to open a shop or goes to the editor, depending on hasShop and
                // the stored VIP flag.
                CheckHasShop();
            }
        });
        goods_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user ID is read at click time, so any value GetUserInfo has saved by then is
                // used; the URL is the goods-list path, a slash and that ID.
                String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
                Intent intent = new Intent(getApplicationContext(), CommonWeb.class);
                intent.putExtra("title", "产品上架");
                intent.putExtra("url", URLS.GoodsList() + "/" + userId);
                startActivity(intent);
            }
        });
        /*
         * 商家订单
         * */
        order_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a loaded shop there is no order page: the shop entry's prompt shows.
                if (shopID == null) {
                    CheckHasShop();
                    return;
                }
                String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
                Intent intent = new Intent(getApplicationContext(), CommonWeb.class);
                intent.putExtra("title", "商家订单");
                // Example: shopID "42" and user ID "7" give ShopOrderList() followed by
                // "/42?userid=7".
                intent.putExtra("url", URLS.ShopOrderList() + "/" + shopID + "?userid=" + userId);
                startActivity(intent);
            }
        });

        //申请提现
        money_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The withdrawal page is addressed by the user ID alone, read from storage at
                // click time.
                String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
                Intent intent = new Intent(getApplicationContext(), CommonWeb.class);
                intent.putExtra("title", "申请提现");
                intent.putExtra("url", URLS.RollOutList() + "/" + userId);
                startActivity(intent);
            }
        });

        //商品动态
        shopmsg_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the IsVip flag from SharedPreferences, which each successful GetUserInfo
                // reply overwrites; only the exact value "Y" passes, and a flag never saved reads
                // as an empty string and leads to PayTips.
                if ("Y".equals(SPUtils.get(ShopPortalActivity.this, "IsVip", "").toString())) {
                    Intent intent = new Intent(getApplicationContext(), ShopMessageListActivity.class);
                    startActivity(intent);


                } else {
                    PayTips();
                }

            }
        });

        //会员到期
        vip_endtime_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both membership entries, the expiry line and the join entry, open the same
                // payment screen.
                Intent intent = new Intent(getApplicationContext(), PayPortalActivity.class);
                startActivity(intent);
            }
        });
        //加入会员
        join_vip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayPortalActivity.class);
                startActivity(intent);
            }
        });
        //帮助文档
        product_description_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The help page takes no user or shop parameter, so it needs no stored ID.
                Intent intent = new Intent(getApplicationContext(), CommonWeb.class);
                intent.putExtra("title", "商家帮助文档");
                intent.putExtra("url", URLS.Help());
                startActivity(intent);
            }
        });


    }

    @Override
    void initValue() {
        // Reset before the requests so that a shop counts as present only once GetShopDetail
        // confirms it.
        hasShop = false;
        // The two requests run independently and their replies may arrive in either order;
        // GetShopDetail sends the user ID stored before this call, not the one GetUserInfo saves.
        GetUserInfo();
        GetShopDetail();
    }

    /**
     * The IUiListener callbacks have empty bodies; the activity only meets the interface.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onComplete(Object o) {

    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    void setContentView() {
        setContentView(R.layout.activity_shop_portal);

    }

    /*
     * 检查是否创建店铺
     * */
    private void CheckHasShop() {
        //没有店铺，去开设店铺
        if (!hasShop) {
            // The dialog asks the user to accept the shop rules; only on agreement is VIP status
            // checked, and CreateShop runs only when the stored flag is "Y", otherwise the renewal
            // prompt shows.
            AlertDialog.Builder builder = new AlertDialog.Builder(ShopPortalActivity.this)
                    .setTitle("提示")
                    .setMessage("开设商品做生意需遵守中国法律，不涉及封建迷信，不涉及黄赌毒，是否同意？")
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if ("Y".equals(SPUtils.get(ShopPortalActivity.this, "IsVip", "").toString())) {
                                CreateShop();
                            } else {
                                PayTips();
                            }

                        }
                    }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
            //有店铺，进入店铺编辑页
        } else {
            // An existing shop opens the editor only for VIP users; others get a renewal prompt
            // whose positive button opens the payment screen, the same prompt PayTips builds.
            if ("Y".equals(SPUtils.get(ShopPortalActivity.this, "IsVip", "").toString())) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ShopEditActivity.class);
                startActivity(intent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("您的会员已到期，请及时充值！")
                        .setPositiveButton("充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), PayPortalActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                Dialog dialog = builder.create();
                dialog.show();
            }


        }
    }

    /*
     * 获取用户信息
     * */
    private void GetUserInfo() {
        // The stored user ID is sent as UserID; with none stored, an empty string is sent.
        String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
        JSONObject object = new JSONObject();

        try {
            object.put("UserID", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        JsonUtil.getRetrofit().GetUserInfo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<RegisterAndLoginData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG + "_EditFocus", e.getMessage());
                        ToastUtil.showOk(getApplicationContext(), "数据获取失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<RegisterAndLoginData> result) {
                        // A transport error or a missing body is passed to onError, which logs and
                        // shows the network-failure toast; the return keeps the body from being
                        // read.
                        if (result.isError() || result.response().body() == null) {
                            onError(new InternalError("异常"));
                            return;
                        }
                        RegisterAndLoginData data = result.response().body();
                        if (data.getStatus() == 200) {
                            RegisterAndLoginData.DataBean bean = data.getData();
                            // The expiry line shows the server's end time right after the fixed
                            // label.
                            vip_endtime_tv.setText("会员有效期："+bean.getEndTime());
                            //保存到本地
                            SPUtils.put(getApplicationContext(), "userID", bean.getID());
                            SPUtils.put(getApplicationContext(), "userName", bean.getUserName());
                            SPUtils.put(getApplicationContext(), "telephone", bean.getTelephone());
                            SPUtils.put(getApplicationContext(), "IsVip", bean.getIsVIP());

                        } else {
                            // A non-200 status shows the server's own error message, and nothing
                            // in storage changes.
                            ToastUtil.showOk(getApplicationContext(), data.getErrorMessage());
                        }
                    }
                });

    }

    /*
     * 获取店铺信息
     * */
    private void GetShopDetail() {
        JSONObject object = new JSONObject();
        try {
            // The ID is read when the request is built, so a call from CreateShop sends the ID as
            // it is stored at that point.
            String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
            object.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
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
                        if (!result.isError() && result.response().body() != null) {
                            BtShopData data = result.response().body();
                            MyLog.d(TAG, data.getStatus() + "");
                            if (data.getStatus() == 200) {
                                MyLog.d(TAG + "_获取数据正常", "200");
                                BtShopData.DataBean bean = data.getData();
                                // A 200 reply with no data means the user has no shop: hasShop
                                // stays false and shopID keeps its earlier value.
                                if (bean != null) {
                                    hasShop = true;
                                    shopID=bean.getID();
                                }
                            } else {
                                // A status other than 200 leaves hasShop and shopID unchanged, so
                                // the entries behave as before the request.
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");

                            }
                        } else {

                            MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                            // The failure path shares onError's log and network toast.
                            onError(new InternalError("异常"));

                        }
                    }


                });
    }

    /*
     * 创建店铺
     * */
    void CreateShop() {
        // All request setup sits in one try block, so an exception while building the body or the
        // call is only printed and nothing is sent; failures after sending come through onError.
        try {
            String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
            JSONObject object = new JSONObject();
            object.put("UserID", userId);

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
            JsonUtil.getRetrofit().CreateShop(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<BoolData>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.showOk(MyApplication.getContext(), "开店失败，请检查网络连接。");
                        }

                        @Override
                        public void onNext(Result<BoolData> result) {
                            if (!result.isError() && result.response().body() != null) {
                                BoolData data = result.response().body();
                                MyLog.d(TAG, data.getStatus() + "");
                                // hasShop is set at once, so a later tap on the shop entry goes
                                // straight to the editor without waiting for the shop reload.
                                if (data.getStatus() == 200) {
                                    hasShop = true;
                                    // Loads the new shop, so that shopID holds its ID.
                                    GetShopDetail();
                                    // The editor is opened right away while GetShopDetail is still
                                    // running, so shopID may still be null when the user comes
                                    // back.
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), ShopEditActivity.class);
                                    startActivity(intent);
                                } else {
                                    // A refusal by the server logs and shows its error message;
                                    // hasShop stays false, so the next tap asks again.
                                    MyLog.e(TAG, data.getErrorMessage() + "");
                                    ToastUtil.showOk(MyApplication.getContext(), data.getErrorMessage() + "");
                                }
                            } else {
                                MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                                onError(new InternalError("异常"));
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 支付提示弹框
     */
    private void PayTips() {
        // Two-button prompt: the positive button opens the payment screen and the negative one
        // only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("您的会员已到期，请及时充值！")
                .setPositiveButton("充值", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PayPortalActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }
}
