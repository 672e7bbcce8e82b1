/*
 * Shows a two-page screen of followed shops and followed shop messages, with a radio group and a
 * pager kept in step. Each page is a CustomRefreshView built in code. Its pull-to-refresh resets
 * that page's index to 1, and its load-more increments the index before posting a JSON request
 * through the Retrofit service from JsonUtil. Results arrive on the main thread and are appended
 * to that page's list, which is cleared first for page 1. The adapter is created on the first
 * success and only notified after that. The first load runs at startup only when a user ID is
 * stored.
 */
package com.evtavel.online.UI;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.example.refreshview.CustomRefreshView;
import com.evtavel.online.Adapter.PagerAdapter.MyPagerAdapter;
import com.evtavel.online.Adapter.ShopListAdapter;
import com.evtavel.online.Adapter.ShopMessageListFragmentAdapter;
import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.BtShopListData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.MyLog;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;
import com.evtavel.online.View.ScrollViewPager;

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

/**
 * Two-page screen: page 0 lists followed shops (shopRv), page 1 followed shop messages (messageRv).
 * Each page keeps its own list, adapter and page index.
 */
public class AttentionFragment extends BaseFragment {
    private Toolbar toolbar;
    private TextView commonTitleTv;
    private RadioGroup attentionRg;
    private ScrollViewPager attentionVp;
    private CustomRefreshView shopRv;
    private CustomRefreshView messageRv;
    private List<BtShopListData.DataBean> messageList,shopList;
    private ShopMessageListFragmentAdapter messageAdapter;
    private ShopListAdapter shopListAdapter;
    /**
     * shopIndex and messageIndex are the 1-based page numbers sent as Index. pageSize is both the
     * requested count and the threshold below which a page is treated as the last, so a reply of 7
     * items marks the list as having no more.
     */
    private int shopIndex = 1, messageIndex = 1, pageSize = 10;
    /**
     * Hold the most recent response body of each request; only its status and data are read.
     */
    private BtShopListData messageListData, shopListData;

    @Override
    void setContentView(LayoutInflater inflater, ViewGroup container) {
        // rootView is what BaseFragment.onCreateView returns, and initUI looks up the views inside
        // it.
        rootView = inflater.inflate(R.layout.fragment_attention, container, false);
    }

    @Override
    void initUI() {
        toolbar = rootView.findViewById(R.id.common_toolbar);
        commonTitleTv = rootView.findViewById(R.id.common_title_tv);
        attentionRg = rootView.findViewById(R.id.attention_rg);
        attentionVp = rootView.findViewById(R.id.attention_vp);
    }

    @Override
    void initEvent() {
        commonTitleTv.setText("我的关注");
        // Removes the toolbar's navigation icon on this screen.
        toolbar.setNavigationIcon(null);
        // The radio group and the pager update each other: attention_stock_rb selects page 0, any
        // other checked id selects page 1, and a page change checks the matching button.
        attentionRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.attention_stock_rb) {
                    attentionVp.setCurrentItem(0);
                } else {
                    attentionVp.setCurrentItem(1);
                }
            }
        });
        attentionVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    attentionRg.check(R.id.attention_stock_rb);
                } else {
                    attentionRg.check(R.id.attention_man_rb);
                }
            }
        });
    }

    @Override
    void initValue() {
        messageList = new ArrayList<>();
        shopList = new ArrayList<>();
        // The two list views are made in code rather than found in the layout, and they must exist
        // before initVp, which sets their layout managers and listeners.
        shopRv = new CustomRefreshView(getContext());
        messageRv = new CustomRefreshView(getContext());

        attentionVp.setScanScroll(false);
        initVp();
    }

    private void initVp() {
        LinearLayoutManager shopLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager messageLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        shopRv.getRecyclerView().setLayoutManager(shopLayoutManager);
        messageRv.getRecyclerView().setLayoutManager(messageLayoutManager);


        // Refresh restarts at page 1, while load-more advances the index before the request, so a
        // failed request must step it back, as the error paths in getShopData do.
        shopRv.setOnLoadListener(new CustomRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                shopIndex = 1;
                getShopData();
            }

            @Override
            public void onLoadMore() {
                shopIndex++;
                getShopData();
            }
        });
        // Same scheme for the message page, driving messageIndex and getMessageData.
        messageRv.setOnLoadListener(new CustomRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                messageIndex = 1;
                getMessageData();
            }

            @Override
            public void onLoadMore() {
                messageIndex++;
                getMessageData();
            }
        });
        // The list order sets the page positions (shop 0, message 1), which the radio and page
        // listeners rely on.
        List<View> viewList = new ArrayList<>();
        viewList.add(shopRv);
        viewList.add(messageRv);
        MyPagerAdapter adapter = new MyPagerAdapter(viewList);
        // A limit of 5 exceeds the two pages, so neither page view is detached while the other is
        // shown.
        attentionVp.setOffscreenPageLimit(5);
        attentionVp.setAdapter(adapter);
        // Without a stored user ID nothing loads here, but the refresh and load-more listeners
        // still call getShopData and getMessageData without this check.
        if (CheckIsLogged()) {
            getShopData();
            getMessageData();
        }
    }

    /**
     * A stored userID counts as logged in; a value of the empty default passed to SPUtils.get, or
     * any other empty value, gives false.
     */
    private boolean CheckIsLogged() {
        String id = SPUtils.get(getContext(), "userID", "").toString();
        Log.e("CheckIsLogged", "userId:" + id);
        return !(id == null || id.length() == 0);
    }


    /**
     * Posts Index, PageSize and UserID as JSON for the current shopIndex and shows the result on
     * page 0.
     */
    private void getShopData() {
        JSONObject jsonObject = new JSONObject();
        String id = SPUtils.get(getActivity(), "userID", "").toString();
        // If a put throws, the trace is printed and the request is still sent with the fields
        // added so far.
        try {
            jsonObject.put("Index", shopIndex);
            jsonObject.put("PageSize", pageSize);
            jsonObject.put("UserID", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        JsonUtil.getRetrofit()
                .GetMyShopFocusList(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BtShopListData>>() {
                    @Override
                    public void onCompleted() {
                        // Ends the refresh or load-more indicator once the stream finishes. The
                        // onNext branches also call complete, so it may run more than once per
                        // request.
                        shopRv.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failed page is asked again by the next load-more.
                        if (shopIndex > 1) {
                            shopIndex--;
                        }
                        shopRv.complete();
                    }

                    @Override
                    public void onNext(Result<BtShopListData> response) {
                        // A body is only used when Retrofit reports no transport error and the
                        // HTTP body is non-null. A status other than 200 inside that body counts
                        // as a failure too.
                        if (!response.isError() && response.response().body() != null) {
                            shopListData = response.response().body();
                            MyLog.d(TAG, "" + shopListData.getStatus());
                            if (shopListData.getStatus() == 200) {
                                // Page 1 replaces the list and later pages append, so a refresh
                                // after three pages of 10 leaves only the first 10 rows.
                                if (shopIndex == 1) {
                                    shopList.clear();
                                }
                                shopList.addAll(shopListData.getData());
                                if (shopListData.getData().size() < pageSize) {
                                    shopRv.onNoMore();
                                }
                                shopRv.complete();
                                initShopRv();
                            } else {
                                MyLog.d(TAG + "_网络连接失败214", "" + shopListData.getStatus());
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请稍后再试。");
                                // Same rollback as in onError. Page 1 is never decremented, so a
                                // failed refresh stays at 1.
                                if (shopIndex > 1) {
                                    shopIndex--;
                                }
                                shopRv.complete();
                            }
                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(response.error()));
                            // Routes a transport error or empty body through onError, which rolls
                            // back shopIndex and ends the indicator; the call after it ends the
                            // indicator again.
                            onError(new InternalError("异常"));
                            shopRv.complete();
                        }
                    }
                });
    }

    /**
     * Same request shape as getShopData, but for messageIndex, filling page 1.
     */
    private synchronized void getMessageData() {
        // synchronized holds this fragment's lock only while the request is built and subscribed.
        // The reply is handled later on the main thread, outside the lock.
        JSONObject jsonObject = new JSONObject();
        String id = SPUtils.get(getActivity(), "userID", "").toString();
        try {
            jsonObject.put("Index", messageIndex);
            jsonObject.put("PageSize", pageSize);
            jsonObject.put("UserID", id);

        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike getShopData, a JSON failure here also shows a toast, yet the request is still
            // sent.
            ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，原因：" + e.toString());
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        JsonUtil.getRetrofit()
                .GetMyFocusShopMessageList(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BtShopListData>>() {
                    @Override
                    public void onCompleted() {
                        messageRv.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Logs and toasts the failure, then rolls messageIndex back so that the
                        // next load-more requests the failed page again; page 1 stays at 1.
                        MyLog.e(TAG + "_数据获取失败100", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，原因：" + e.toString());
                        if (messageIndex > 1) {
                            messageIndex--;
                        }
                        messageRv.complete();
                    }

                    @Override
                    public void onNext(Result<BtShopListData> response) {
                        // Same acceptance rules as getShopData: no transport error, a non-null
                        // body and status 200. Fewer than pageSize items marks the message list as
                        // ended.
                        if (!response.isError() && response.response().body() != null) {
                            messageListData = response.response().body();
                            MyLog.d(TAG, "" + messageListData.getStatus());
                            if (messageListData.getStatus() == 200) {
                                if (messageIndex == 1) {
                                    messageList.clear();
                                }
                                messageList.addAll(messageListData.getData());
                                if (messageListData.getData().size() < pageSize) {
                                    messageRv.onNoMore();
                                }
                                messageRv.complete();
                                initMessageRv();
                            } else {
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");
                                if (messageIndex > 1) {
                                    messageIndex--;
                                }
                                messageRv.complete();
                            }
                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(response.error()));
                            // onError here also shows its toast, so a transport failure or empty
                            // body both shows a toast and rolls back messageIndex.
                            onError(new InternalError("异常"));
                            messageRv.complete();
                        }

                    }
                });
    }

    private void initShopRv() {

        // Created once on the first successful load with shopList. Afterwards only
        // notifyDataSetChanged is called, after onNext has cleared or appended to that same list.
        if (shopListAdapter == null) {
            shopListAdapter = new ShopListAdapter(getContext(), shopList);
            shopRv.setAdapter(shopListAdapter);
        } else {
            shopListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the adapter on the first successful load. Later loads reuse it and only notify, after
     * messageList was changed in place.
     */
    private void initMessageRv() {

        if (messageAdapter == null) {
            messageAdapter = new ShopMessageListFragmentAdapter(getContext(), messageList);
            messageRv.setAdapter(messageAdapter);
        } else {
            messageAdapter.notifyDataSetChanged();
        }

    }

}
