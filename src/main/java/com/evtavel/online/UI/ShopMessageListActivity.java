/*
 * Shows the signed-in user's product posts as a paged, pull-to-refresh list, and opens the editor
 * for adding a new post. initValue fetches page 1 only when a user ID is stored.
 * GetShopMessageList then posts UserID, Index and PageSize and, on a status-200 reply, merges that
 * page into dataList. initRv builds the adapter on the first successful reply and only notifies it
 * afterwards. The listeners it attaches drive later fetches by setting index before calling
 * GetShopMessageList. The index field is shared state: each request reads it, and the failure
 * paths step it back.
 */
package com.evtavel.online.UI;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.refreshview.CustomRefreshView;
import com.evtavel.online.Adapter.ShopMessageListAdapter;
import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.BtShopMessageListData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.MyLog;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 * 商品动态列表
 * */
public class ShopMessageListActivity extends BaseActivity {


    private Toolbar toolbar;
    private TextView common_title_tv;
    private Button common_bt;
    private CustomRefreshView predictionRv;
    /**
     * Holds the last parsed reply; it is only read inside onNext while that page is merged.
     */
    private BtShopMessageListData shopMessageListData;
    /**
     * The adapter is handed this same list, so it is cleared and appended in place, never
     * replaced; initValue must create it before any reply arrives.
     */
    private List<BtShopMessageListData.DataBean> dataList;
    private ShopMessageListAdapter adapter;
    /**
     * 1-based page number sent as Index: refresh sets it to 1, load-more increments it, and the
     * failure paths step it back but never below 1.
     */
    private int index = 1;
    /**
     * Sent as the page size and also used as the end-of-data test: a page shorter than this is
     * taken as the last one.
     */
    private int pageSize = 10;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_shop_message_list);
    }

    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        common_title_tv = findViewById(R.id.common_title_tv);
        common_bt = findViewById(R.id.common_bt);
        predictionRv = findViewById(R.id.prediction_rv);


    }

    @Override
    void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加动态
        common_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ShopMessageEditActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    void initValue() {
        common_title_tv.setText("商品动态");
        common_bt.setText("添加");
        common_bt.setVisibility(View.VISIBLE);
        dataList = new ArrayList<BtShopMessageListData.DataBean>();
        // Without a stored user ID no request is made, so initRv never runs and no refresh or
        // load-more listener is attached.
        if (CheckIsLogged()) {
            GetShopMessageList();
        }
    }

    /*
     * 判断是否已登陆
     * */
    private boolean CheckIsLogged() {
        boolean isLogged = false;
        // The stored value defaults to an empty string, so an ID that was never saved counts as
        // not logged in.
        String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
        Log.e("CheckIsLogged", "userId:" + userId);
        if (userId != null && userId.length() != 0) {
            isLogged = true;
        }
        return isLogged;
    }

    private void GetShopMessageList() {
        String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", userId);
            object.put("Index", index);
            object.put("PageSize", pageSize);
            MyLog.e(TAG+"_UserID",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON object as text, e.g. {"UserID":"7","Index":2,"PageSize":10} when
        // the second page is asked for.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        // The call runs on an IO thread and its callbacks on the main thread, so the views and
        // dataList are only touched from the UI thread.
        JsonUtil.getRetrofit().GetShopMessageList(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BtShopMessageListData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG + "_数据获取失败112", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请检查网络连接。");
                        // The failed page is asked again by the next load-more.
                        if (index > 1) {
                            index--;
                        }
                    }

                    @Override
                    public void onNext(Result<BtShopMessageListData> result) {
                        // A transport error or an empty body goes to onError below, which shows
                        // the network toast and steps index back.
                        if (!result.isError() && result.response().body() != null) {
                            shopMessageListData = result.response().body();
                            MyLog.d(TAG, shopMessageListData.getStatus() + "");
                            if (shopMessageListData.getStatus() == 200) {
                                MyLog.d(TAG, "原始数据：" + dataList.size() + "   新数据" + shopMessageListData.getData().size());
                                //起始页第一页，清空list数据
                                if (index == 1) {
                                    dataList.clear();
                                }
                                //合并新产生的数据
                                dataList.addAll(shopMessageListData.getData());
                                //判断最后一页，隐藏加载更多界面
                                if (shopMessageListData.getData().size() < pageSize) {
                                    // Example: with pageSize 10, a page of 7 items gives 7 < 10,
                                    // so load-more is switched off; a full page of 10 leaves it on
                                    // even if nothing follows.
                                    predictionRv.onNoMore();
                                }

                                // The first success creates the adapter and attaches the
                                // listeners; later successes only redraw the merged list.
                                initRv();
                                predictionRv.complete();//完成加载和刷新
                            } else {
                                MyLog.d(TAG + "_网络连接失败278", shopMessageListData.getStatus() + "");
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请稍后再试。");
                                // A status other than 200 also steps index back, so the same page
                                // is asked again by the next load-more.
                                if (index > 1) {
                                    index--;
                                }
                                predictionRv.complete();//完成加载和刷新
                            }
                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                            // onError steps index back, and complete() is still needed here so the
                            // refresh or load-more spinner stops.
                            onError(new InternalError("异常"));
                            predictionRv.complete();//完成加载和刷新
                        }
                    }
                });
    }

    private void initRv() {
        // The adapter, layout manager and listeners are set up once; later replies only go through
        // notifyDataSetChanged.
        if (adapter == null) {
            // 创建一个线性布局管理器
            LinearLayoutManager manager = new LinearLayoutManager(MyApplication.getContext(),
                    LinearLayoutManager.VERTICAL, false);
            // The adapter gets the dataList reference itself, so the clear and addAll done in
            // onNext are shown once notifyDataSetChanged runs.
            adapter = new ShopMessageListAdapter(getActivity(), dataList);
            // 给RecyclerView设置布局管理器
            predictionRv.getRecyclerView().setLayoutManager(manager);
            // 给SwipeRefresh设置颜色
            predictionRv.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.message_text));
            predictionRv.getRecyclerView().removeItemDecoration(null);
            predictionRv.setErrorView();
            predictionRv.setLoadMoreEnable(true);
            predictionRv.setOnLoadListener(new CustomRefreshView.OnLoadListener() {
                @Override
                public void onRefresh() {
                    //刷新时获取第一页的数据
                    index = 1;
                    GetShopMessageList();
                }

                @Override
                public void onLoadMore() {
                    // Advances before the call, so GetShopMessageList asks for the next page; e.g.
                    // after page 2 has loaded, this request sends Index 3.
                    index++;
                    GetShopMessageList();
                }
            });
            predictionRv.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
