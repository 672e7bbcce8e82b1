/*
 * Shows a paged, pull-to-refresh list of forecast report entries filtered by a day type passed in
 * the launching Intent. initValue reads "dayType" and "title" and loads the first page. getData
 * posts Index, PageSize and DayType to GetForecastReportList and replaces or appends rows in
 * dataList. initRv builds the adapter and load listeners on the first successful load and
 * afterwards only notifies the adapter. Refresh resets index to 1, load-more advances it, and
 * failures step it back so the same page is asked for again.
 */
package com.evtavel.online.UI;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.refreshview.CustomRefreshView;
import com.evtavel.online.Adapter.ForecastReportListAdapter;
import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.ForecastUserListData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.MyLog;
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

public class UserListActivity extends BaseActivity {

    private Toolbar toolbar;
    private CustomRefreshView userListRv;
    /**
     * Created once in initValue and afterwards only cleared and refilled in place, then handed to
     * the adapter in initRv.
     */
    private List<ForecastUserListData.DataBean> dataList;
    private ForecastUserListData userListData;
    private ForecastReportListAdapter adapter;
    /**
     * One-based page number sent as "Index"; it is changed by the load listeners and by failures
     * in getData.
     */
    private int index = 1;
    /**
     * Page size sent as "PageSize"; a page shorter than this marks the end of the list.
     */
    private int pageSize = 10;
    /**
     * If the Intent has no "dayType" extra, this is null, and JSONObject.put with a null value
     * leaves "DayType" out of the request.
     */
    private String dayType;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_user_list);
    }

    @Override
    void initUI() {
        userListRv = findViewById(R.id.user_list_rv);
        toolbar = findViewById(R.id.common_toolbar);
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
        Intent intent = getIntent();
        dayType = intent.getStringExtra("dayType");
        toolbar.setTitle(intent.getStringExtra("title"));
        dataList = new ArrayList<>();
        getData();
    }

    /**
     * synchronized only covers building and subscribing the request; the response arrives later on
     * the main thread.
     */
    private synchronized void getData() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Index", index);
            jsonObject.put("PageSize", pageSize);
            jsonObject.put("DayType", dayType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        JsonUtil.getRetrofit().GetForecastReportList(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<ForecastUserListData>>() {
                    @Override
                    public void onCompleted() {
                        // Stops the refresh or load-more indicator once the stream ends normally.
                        userListRv.complete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG + "_数据获取失败100", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，原因：" + e.toString());
                        // The failed page is asked again by the next load-more.
                        if (index > 1) {
                            index--;
                        }
                        userListRv.complete();
                    }

                    @Override
                    public void onNext(Result<ForecastUserListData> forecastUserListDataResult) {
                        if (!forecastUserListDataResult.isError() && forecastUserListDataResult.response().body() != null) {
                            userListData = forecastUserListDataResult.response().body();
                            MyLog.d(TAG, "" + userListData.getStatus());
                            if (userListData.getStatus() == 200) {
                                // A refresh has index 1 and replaces the list, while later pages
                                // are appended. For example, with pageSize 10, two successful
                                // loads hold 20 rows.
                                if (index == 1) {
                                    dataList.clear();
                                }
                                dataList.addAll(userListData.getData());
                                // For example, a page of 7 rows (fewer than 10) means there is
                                // nothing further to load, so load-more is switched off.
                                if (userListData.getData().size() < pageSize) {
                                    userListRv.onNoMore();
                                }
                                userListRv.complete();
                                // The first success builds the adapter; later successes only
                                // refresh it.
                                initRv();
                            } else {
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");
                                // A server-side failure gives back the page the same way onError
                                // does.
                                if (index > 1) {
                                    index--;
                                }
                                userListRv.complete();
                            }
                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(forecastUserListDataResult.error()));
                            // Routed through onError, which shows its toast and gives back a failed page.
                            onError(new InternalError("异常"));
                            userListRv.complete();
                        }
                    }
                });
    }

    /**
     * The first call wires the layout manager, colours, error view, load listener and adapter.
     * Every later call only notifies the adapter that dataList changed.
     */
    private void initRv() {
        if (adapter == null) {
            LinearLayoutManager llm = new LinearLayoutManager(MyApplication.getContext(), LinearLayoutManager.VERTICAL, false);
            adapter = new ForecastReportListAdapter(getApplicationContext(), dataList);
            userListRv.getRecyclerView().setLayoutManager(llm);
            userListRv.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.message_text));
            userListRv.getRecyclerView().removeItemDecoration(null);
            userListRv.setErrorView();
            userListRv.setOnLoadListener(new CustomRefreshView.OnLoadListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh starts over from the first page, which getData then clears
                    // and reloads.
                    index = 1;
                    getData();
                }

                @Override
                public void onLoadMore() {
                    // Advances to the next page before the request; a failed request steps index
                    // back.
                    index++;
                    getData();
                }
            });
            userListRv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
