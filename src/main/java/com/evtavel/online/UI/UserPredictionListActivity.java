/*
 * Shows another user's prediction list together with that user's accuracy rate, current-month
 * income and a follow toggle, reading the user's ID and name from the launching intent. initValue
 * starts four independent requests (user detail, income, prediction page, follow check); each
 * posts a JSON body through JsonUtil's Retrofit service on the io scheduler and handles the result
 * on the main thread, where it writes to the views. Only the list request uses the paging state:
 * index and pageSize are shared between GetPredictionList and the refresh listener that initRv
 * installs, and failed page loads roll index back. The follow button's label doubles as the follow
 * state, set by CheckFocus and toggled by AddFocus.
 */
package com.evtavel.online.UI;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.refreshview.CustomRefreshView;
import com.evtavel.online.Adapter.PredictionListAdapter;
import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.BoolData;
import com.evtavel.online.Data.MyIncomeData;
import com.evtavel.online.Data.PredictionListData;
import com.evtavel.online.Data.UserInfoData;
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

public class UserPredictionListActivity extends BaseActivity {

    private CustomRefreshView predictionRv;
    /**
     * Holds the most recent list response; it is replaced on every list callback and read only
     * there.
     */
    private PredictionListData predictionListData;
    private PredictionListAdapter adapter;
    /**
     * Rows gathered across all pages loaded so far; a page-1 response clears it before adding,
     * later pages append to it.
     */
    private List<PredictionListData.DataBean> dataList;
    /**
     * One-based page number sent as Index: onRefresh sets it to 1, onLoadMore raises it before
     * requesting, and a failed load lowers it again.
     */
    private int index = 1;//当前页码数
    private int pageSize = 10;//每页获取的数量
    private Toolbar toolbar;
    private TextView incomeNumTv, rateNumTv, common_title_tv;
    private Button common_bt;
    private TextView rate_tv;//收益率
    private TextView income_tv;//收益

    /**
     * ID of the user whose predictions are shown; sent as UserID in the detail, income and list
     * requests and as FocusMan in both follow requests.
     */
    String userID;


    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        rateNumTv = findViewById(R.id.rate_num_tv);
        incomeNumTv = findViewById(R.id.income_num_tv);
        common_title_tv = findViewById(R.id.common_title_tv);
        common_bt = findViewById(R.id.common_bt);
        predictionRv = findViewById(R.id.prediction_rv);

        rate_tv = findViewById(R.id.rate_tv);
        income_tv = findViewById(R.id.income_tv);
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
                // Each click flips the follow state; see AddFocus for how the label drives the
                // request.
                AddFocus();
            }
        });
    }

    @Override
    void initValue() {
        // "添加关注" is the not-following label that AddFocus checks, so the button starts as not
        // following until CheckFocus answers.
        common_bt.setText("添加关注");
        common_bt.setVisibility(View.VISIBLE);
        // Must exist before GetPredictionList's callback runs, since that callback clears and
        // appends to it.
        dataList = new ArrayList<>();

        Intent intent = getIntent();
        // A missing extra leaves userID null, and JSONObject.put with a null value leaves the key
        // out, so the requests would carry no user ID.
        userID = intent.getStringExtra("userID");
        String name = intent.getStringExtra("userName");
        // A missing userName extra yields the title "null的预测", because string concatenation turns
        // null into "null".
        common_title_tv.setText(name+"的预测");


        // The four requests run in parallel and may finish in any order; each callback touches
        // only its own views, so their order does not matter.
        GetUserDetail();
        GetMyIncome();
        GetPredictionList();//获取预测列表
        CheckFocus();
    }

    @Override
    void setContentView() {
        setContentView(R.layout.fragment_prediction);

    }


    /**
     * 获取用户详情
     */
    private void GetUserDetail() {
        // The body is sent even if put fails; the JSONException is only printed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //2.调用create方法创建RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        //3.发起请求
        JsonUtil.getRetrofit().GetUserDetail(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<UserInfoData>>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<UserInfoData> response) {
                        // Result.isError() is true when no HTTP response came back, and Retrofit
                        // gives a null body for non-2xx replies, so both cases fall into the else
                        // branch.
                        if (!response.isError() && response.response().body() != null) {
                            UserInfoData data = response.response().body();
                            MyLog.d(TAG, "" + data.getStatus());
                            if (data.getStatus() == 200) {
                                // The detail call serves only the viewed user's all-day accuracy
                                // rate here.
                                rateNumTv.setText(data.getData().getAccuracyRateAllDay());
                            } else {
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");
                            }

                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(response.error()));
                            // Calls this subscriber's own onError directly to reuse its
                            // network-failure toast.
                            onError(new InternalError("异常"));
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * 获取我的收益
     */
    private void GetMyIncome() {
        //1.创建要上传的json对象并添加参数
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the viewed user's ID, so the income shown is that user's, not the signed-in
            // user's.
            jsonObject.put("UserID", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //2.调用create方法创建RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        //3.发起请求
        JsonUtil.getRetrofit().GetMyIncome(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<MyIncomeData>>() {
                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG+"_数据获取失败112",e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<MyIncomeData> response) {
                        if (!response.isError() && response.response().body() != null) {
                            MyIncomeData data = response.response().body();
                            MyLog.d(TAG, "" + data.getStatus());
                            if (data.getStatus() == 200) {
                                // Only the current month's income from the response is shown.
                                incomeNumTv.setText(data.getData().getCurrMonthIncome());
                            } else {
                                MyLog.e(TAG+"_网络连接失败", "" + data.getStatus());
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");
                            }

                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(response.error()));
                            onError(new InternalError("异常"));
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }


    /**
     * 获取预测列表
     */
    private void GetPredictionList() {
        //1.创建要上传的json对象并添加参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserID", userID);
            // With pageSize 10, index 3 asks the server for rows 21 to 30 of this user's list.
            jsonObject.put("Index", index);//当前页码数
            jsonObject.put("PageSize", pageSize);//每页获取的数量
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //2.调用create方法创建RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        //3.发起请求
        JsonUtil.getRetrofit().GetForecastList(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<PredictionListData>>() {
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请检查网络连接。");
                        // The failed page is asked again by the next load-more.
                        if (index > 1) {
                            // Example: load-more raises index from 2 to 3; if that fails it
                            // returns to 2, so the next load-more asks for page 3 again, and a
                            // failed page 1 stays at 1.
                            index--;
                        }
                    }

                    @Override
                    public void onNext(Result<PredictionListData> response) {
                        if (!response.isError() && response.response().body() != null) {
                            predictionListData = response.response().body();
                            MyLog.d(TAG, "" + predictionListData.getStatus());
                            if (predictionListData.getStatus() == 200) {
                                MyLog.d(TAG, "原始数据：" + dataList.size() + "   新数据" + predictionListData.getData().size());
                                // Index 1 comes from the first load or a pull-to-refresh, so the
                                // page replaces the list instead of being appended.
                                if (index == 1)
                                    dataList.clear();
                                dataList.addAll(predictionListData.getData());
                                //判断可不可以上拉加载更多
                                if (predictionListData.getData().size() < pageSize) {
                                    // A short page marks the end: 7 rows with pageSize 10 stop
                                    // load-more, while exactly 10 leaves it on, and the next page
                                    // may then come back empty.
                                    predictionRv.onNoMore();
                                }
                                // The first successful page builds the list view; later pages only
                                // notify the adapter.
                                initRv();
                                // Ends the running refresh or load-more indicator so the view
                                // accepts the next gesture.
                                predictionRv.complete();
                            } else {
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");
                                // A non-200 status rolls back the page the same way onError does,
                                // so the next load-more retries it.
                                if (index > 1) {
                                    index--;
                                }
                                predictionRv.complete();
                            }

                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(response.error()));
                            // Result.isError() means the call failed without an HTTP response.
                            // Routing it to onError reuses the network-failure toast and gives
                            // back a failed page.
                            onError(new InternalError("异常"));
                            // Called here because the onError it just ran does not end the
                            // indicator itself.
                            predictionRv.complete();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }


    /**
     * 初始化Rv
     */
    private void initRv() {
        // The load listener is installed only in this branch, so pull-to-refresh and load-more
        // exist only after a first page has loaded successfully.
        if (adapter == null) {
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyApplication.getContext(), LinearLayoutManager.VERTICAL, false);
            // The adapter is created once with dataList; afterwards dataList is changed in place
            // and the adapter is only notified.
            adapter = new PredictionListAdapter(this, dataList);
            predictionRv.getRecyclerView().setLayoutManager(linearLayoutManager);
            predictionRv.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.message_text));
            predictionRv.getRecyclerView().removeItemDecoration(null);
            predictionRv.setErrorView();//设置没有加载动画自定义错误视图
            predictionRv.setLoadMoreEnable(true);//开启上拉加载更多

            predictionRv.setOnLoadListener(new CustomRefreshView.OnLoadListener() {
                @Override
                public void onRefresh() {//下拉刷新的时候
                    // Resetting to page 1 makes the response clear dataList, so the refreshed page
                    // replaces everything shown.
                    index = 1;
                    GetPredictionList();
                }

                @Override
                public void onLoadMore() {//上拉加载更多的时候
                    // index rises before the request; the list callbacks undo the rise when the
                    // page fails.
                    index++;
                    GetPredictionList();
                }
            });
            predictionRv.setAdapter(adapter);
        } else {
            // Reached on every successful page after the first, once dataList already holds the
            // new rows.
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * 添加删除关注
     */
    void AddFocus() {
        // The signed-in user's ID is read from the stored "userID" value, with "" as the default
        // when nothing is stored.
        String myUserID = SPUtils.get(MyApplication.getContext(), "userID", "").toString();
        String isValid ;
        // The button label is the follow state. "添加关注" means not yet following, so this sends "Y"
        // to follow; any other label sends "N". The label flips before the server answers, and
        // flips back when the change fails.
        if(common_bt.getText().toString().equals("添加关注")) {
            common_bt.setText("已关注");
            isValid="Y";
        }else{
            common_bt.setText("添加关注");
            isValid="N";
        }
        //1.创建要上传的json对象并添加参数
        JSONObject jsonObject = new JSONObject();
        try {
            // FocusMan is the user being followed or unfollowed, and UserID is the signed-in user
            // making the change.
            jsonObject.put("FocusMan", userID);
            jsonObject.put("UserID", myUserID);
            jsonObject.put("IsValid", isValid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //2.调用create方法创建RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        //3.发起请求
        JsonUtil.getRetrofit().EditFocus(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BoolData>>() {
                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG+"_EditFocus", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败173，请检查网络连接。");
                        common_bt.setText("Y".equals(isValid) ? "添加关注" : "已关注");
                    }

                    @Override
                    public void onNext(Result<BoolData> response) {
                        // A null body or a call without a response goes to onError, which restores
                        // the label.
                        if (!response.isError() && response.response().body() != null) {
                            BoolData data = response.response().body();
                            MyLog.d(TAG, "" + data.getStatus());
                            // On success the label already set before the request stays as the new
                            // state.
                            if (data.getStatus() == 200) {
                                MyLog.d(TAG+"_EditFocus", "200");
                            } else {
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败186，服务器异常。");
                                common_bt.setText("Y".equals(isValid) ? "添加关注" : "已关注");
                            }

                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(response.error()));
                            onError(new InternalError("异常"));
                        }

                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * 检测是否关注
     */
    void CheckFocus() {
        // Uses the same stored signed-in ID as AddFocus, so both calls name the same follower.
        String myUserID = SPUtils.get(MyApplication.getContext(), "userID", "").toString();

        //1.创建要上传的json对象并添加参数
        JSONObject jsonObject = new JSONObject();
        try {
            // FocusMan is the viewed user; the server answers whether UserID follows them.
            jsonObject.put("FocusMan", userID);
            jsonObject.put("UserID", myUserID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //2.调用create方法创建RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        //3.发起请求
        JsonUtil.getRetrofit().CheckFocus(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<BoolData>>() {
                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG+"_EditFocus", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败221，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<BoolData> response) {
                        if (!response.isError() && response.response().body() != null) {
                            BoolData data = response.response().body();
                            MyLog.d(TAG, "" + data.getStatus());
                            if (data.getStatus() == 200) {
                                // The server's boolean sets the label, so AddFocus's next click
                                // sends the opposite of the server's state.
                                if(data.getData())
                                    common_bt.setText("已关注");
                                else{
                                    common_bt.setText("添加关注");
                                }
                            } else {
                                // A non-200 status leaves the label as it was, which is "添加关注"
                                // unless a click already changed it.
                                MyLog.e(TAG+"_EditFocus", data.getErrorMessage());
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败238，服务器异常。");
                            }

                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(response.error()));
                            // Reuses the toast in onError; the label is not changed on this path.
                            onError(new InternalError("异常"));
                        }

                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }
}
