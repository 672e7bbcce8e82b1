/*
 * Shows the user's notices page by page in a pull-to-refresh list. initValue stores the notice
 * time handed over by the caller and then requests page 1. Each reply is merged into dataList, and
 * the first successful reply builds the adapter and attaches the refresh and load-more listeners.
 * Refresh resets index to 1 and load-more advances it, and each failure path steps it back so the
 * same page is asked for again. A page shorter than pageSize marks the end of the list.
 */
package com.evtavel.online.UI;

import android.view.View;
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
 * 消息中心
 * */
public class UserMessageListActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView common_title_tv;
    private CustomRefreshView predictionRv;
    private List<BtShopMessageListData.DataBean> dataList;
    private ShopMessageListAdapter adapter;
    /**
     * Page numbers start at 1. Page 1 replaces the list and later pages are appended.
     */
    private int index = 1;
    /**
     * Number of rows asked for per page, and also the last-page threshold: a reply of 7 rows is
     * below 10, so load-more is switched off.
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
    }

    @Override
    void initValue() {
        common_title_tv.setText("消息中心");
        // The newest notice time MyFragment got from the server. Once stored, MyFragment drops
        // its new-message dot until a newer notice arrives.
        SPUtils.put(getApplicationContext(), "NoticeTimeStr", getIntent().getStringExtra("apiNoticeTimeStr"));
        // Created before the first request because onNext adds into it, and the adapter later
        // wraps this same list.
        dataList = new ArrayList<BtShopMessageListData.DataBean>();
        GetNoticeList();
    }

    private void GetNoticeList() {
        String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
        JSONObject object = new JSONObject();
        try {
            object.put("UserID", userId);
            // index is read when the request is built, so it must already hold the wanted page
            // when GetNoticeList is called.
            object.put("Index", index);
            object.put("PageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        JsonUtil.getRetrofit().GetNoticeList(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BtShopMessageListData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG + "_数据获取失败", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请检查网络连接。");
                        // The failed page is asked again by the next load-more.
                        if (index > 1) {
                            index--;
                        }
                    }

                    @Override
                    public void onNext(Result<BtShopMessageListData> result) {
                        if (!result.isError() && result.response().body() != null) {
                            BtShopMessageListData noticeListData = result.response().body();
                            MyLog.d(TAG, noticeListData.getStatus() + "");
                            if (noticeListData.getStatus() == 200) {
                                //起始页第一页，清空list数据
                                if (index == 1) {
                                    dataList.clear();
                                }
                                // Appends in reply order. On page 1 the list was just emptied, so
                                // a refresh shows only fresh rows.
                                dataList.addAll(noticeListData.getData());
                                //判断最后一页，隐藏加载更多界面
                                if (noticeListData.getData().size() < pageSize) {
                                    // A last page of exactly 10 rows keeps load-more on, and the
                                    // following request returns 0 rows and switches it off then.
                                    predictionRv.onNoMore();
                                }
                                // Runs after the list update so the first build or the redraw
                                // shows the new rows.
                                initRv();
                                predictionRv.complete();//完成加载和刷新
                            } else {
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请稍后再试。");
                                // A non-200 reply rolls back the page number the same way a
                                // transport failure does: if load-more had moved index to 3, it
                                // returns to 2.
                                if (index > 1) {
                                    index--;
                                }
                                // Stops the refresh or load-more indicator even though nothing was
                                // added.
                                predictionRv.complete();
                            }
                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                            // onError has already logged, toasted and stepped index back, so only
                            // the indicator is left to stop.
                            onError(new InternalError("异常"));
                            predictionRv.complete();
                        }
                    }
                });
    }

    private void initRv() {
        // The first successful load sets up the list; later loads only redraw it.
        if (adapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(MyApplication.getContext(),
                    LinearLayoutManager.VERTICAL, false);
            // The adapter is given dataList itself, so later clear and addAll calls show up after
            // notifyDataSetChanged.
            adapter = new ShopMessageListAdapter(getActivity(), dataList);
            predictionRv.getRecyclerView().setLayoutManager(manager);
            predictionRv.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.message_text));
            // The listeners are attached only here, so no refresh or load-more handler exists
            // until a page has loaded successfully.
            predictionRv.setOnLoadListener(new CustomRefreshView.OnLoadListener() {
                @Override
                public void onRefresh() {
                    //刷新时获取第一页的数据
                    index = 1;
                    GetNoticeList();
                }

                @Override
                public void onLoadMore() {
                    // Advanced before the request is sent, and the failure callbacks undo it.
                    index++;
                    GetNoticeList();
                }
            });
            predictionRv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
