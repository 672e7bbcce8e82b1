/*
 * Shows a searchable, paged list of shops loaded from the server, with a sort popup and a type
 * popup that refine the query. Every query path ends in getData. It builds a JSON body from the
 * shared fields index, pageSize, keyWord and searchCondition and from the text of
 * typeSortTextView, posts it through Retrofit on the io scheduler, and handles the reply on the
 * main thread. Keyword edits, the search key, refresh and popup picks all set index to 1, so the
 * reply replaces dataList; load-more increments index, so the reply is appended. initValue must
 * run after initUI, because getData and both popups read the views that initUI binds.
 */
package com.evtavel.online.UI;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.refreshview.CustomRefreshView;
import com.google.gson.Gson;
import com.evtavel.online.Adapter.CarRadioButtonAdapter;
import com.evtavel.online.Adapter.ComprehensiveAdapter;
import com.evtavel.online.Adapter.ShopMessageListFragmentAdapter;
import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.BtShopListData;
import com.evtavel.online.Data.CarTypeData;
import com.evtavel.online.Data.ComprehensiveSortData;
import com.evtavel.online.Data.SearchConditionData;
import com.evtavel.online.Data.SearchTextData;
import com.evtavel.online.R;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.MyLog;
import com.evtavel.online.Util.MyStringUtils;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;
import com.evtavel.online.Util.ViewUtil;
import com.evtavel.online.View.JumpLineView;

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

public class PredictionFragment extends BaseFragment implements View.OnClickListener {


    private EditText searchEdit;
    private CustomRefreshView shopListRv;
    /**
     * Page number sent as Index, starting at 1. A fresh query resets it to 1 and load-more
     * increments it; a failed page above 1 is decremented back.
     */
    private int index = 1;
    /**
     * Rows requested per page. A reply with fewer rows than this is treated as the last page.
     */
    private int pageSize = 10;
    /**
     * Last search text. Refresh, load-more and popup picks reuse it, so they keep the current
     * keyword filter.
     */
    private String keyWord = "";
    public LinearLayout comprehensiveSortLayout;
    private TextView comprehensiveSortTextView;
    private PopupWindow comprehensivePopupWindow;
    private JumpLineView lineView;
    private TextView typeSortTextView;
    private PopupWindow typePopupWindow;
    public LinearLayout typeSortLayout;
    /**
     * Holds the order picked in the sort popup; getData sends Order only when that value is
     * non-empty.
     */
    public SearchConditionData searchCondition;
    private SearchTextData textData;
    private BtShopListData shopListData;
    /**
     * One list shared with the adapter. It is cleared and refilled in place, so the adapter keeps
     * seeing the same reference.
     */
    private List<BtShopListData.DataBean> dataList;
    private ShopMessageListFragmentAdapter adapter;
    private String dayType;

    @Override
    void setContentView(LayoutInflater inflater, ViewGroup container) {
            rootView = inflater.inflate(R.layout.fragment_shop_message_list, container, false);

    }


    @Override
    void initUI() {
        searchEdit = rootView.findViewById(R.id.search_edit);
        shopListRv = rootView.findViewById(R.id.user_list_rv);
        comprehensiveSortLayout = rootView.findViewById(R.id.comprehensive_sort_layout);
        comprehensiveSortTextView = rootView.findViewById(R.id.comprehensive_sort_TextView);
        lineView = rootView.findViewById(R.id.jumpLineView);
        typeSortTextView = rootView.findViewById(R.id.type_sort_TextView);
        typeSortLayout = rootView.findViewById(R.id.city_sort_layout);
    }

    @Override
    void initEvent() {
        comprehensiveSortLayout.setOnClickListener(this);
        typeSortLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A new keyword starts again at page 1, so its rows replace the list.
                keyWord = searchEdit.getText().toString();
                index = 1;
                getData(keyWord);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyWord = v.getText().toString();
                    index = 1;
                    getData(keyWord);
                }
                return false;
            }
        });
    }

    @Override
    void initValue() {
        textData = new SearchTextData();
        searchCondition = new SearchConditionData();
        dataList = new ArrayList<>();
        getData(keyWord);
        initComprehensivePopupWindow();
        initTypePopupWindow();
    }


    /**
     * Treats any non-empty stored userID as logged in. The default "" makes a missing value count
     * as logged out.
     */
    private boolean CheckIsLogged() {
        String userId = SPUtils.get(getContext(), "userID", "").toString();
        Log.e("CheckIsLogged", "userId:" + userId);
        return !(userId == null || userId.length() == 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) // 判断控件id
        {
            case R.id.comprehensive_sort_layout:
                // Tapping the bar while its popup is showing closes the popup instead of reopening
                // it.
                if (!comprehensivePopupWindow.isShowing()) {
                    lineView.move(1);
                    comprehensivePopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    int bottomHeight = ((MainActivity) getActivity()).realtabcontent.getMeasuredHeight();
                    int statusBarHeight = ViewUtil.getStatusBarHeight(getContext());
                    // The height runs from just below the tapped bar: realtabcontent's measured
                    // height, minus the bar's top in the window and the bar's height, plus the
                    // status bar height. For example, a content height of 1600, a bar top of 300,
                    // a bar height of 100 and a status bar of 60 give 1600 - 300 - 100 + 60 =
                    // 1260.
                    comprehensivePopupWindow.setHeight(bottomHeight - location[1] - v.getHeight()+ statusBarHeight);
                    // A focusable PopupWindow receives key events, so the back key can dismiss it.
                    comprehensivePopupWindow.setFocusable(true);
                    comprehensivePopupWindow.showAsDropDown(lineView);
                } else {
                    comprehensivePopupWindow.dismiss();
                }
                break;
            case R.id.city_sort_layout:
                if (!typePopupWindow.isShowing()) {
                    lineView.move(2);
                    typePopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    int bottomHeight = ((MainActivity) getActivity()).realtabcontent.getMeasuredHeight();
                    int statusBarHeight = ViewUtil.getStatusBarHeight(getContext());
                    // Same height arithmetic as the sort popup, measured from the type bar.
                    typePopupWindow.setHeight(bottomHeight - location[1] - v.getHeight() + statusBarHeight);
                    typePopupWindow.setFocusable(true);
                    typePopupWindow.showAsDropDown(lineView);
                } else {
                    typePopupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * synchronized only serializes building and sending requests on the calling thread. Replies
     * arrive later on the main thread, in whatever order the server answers.
     */
    private synchronized void getData(String s) {

        JSONObject json = new JSONObject();
        // An absent userID is sent as an empty string.
        String UserID = SPUtils.get(getContext(), "userID", "").toString();
        // If a put throws, the toast is shown and the partly filled body is still sent below.
        try {
            json.put("Index", index);
            json.put("PageSize", pageSize);
            json.put("KeyWord", s);
            json.put("UserID", UserID);
            if (searchCondition != null && !MyStringUtils.isEmptyOrNull(searchCondition.getOrder())) {
                json.put("Order", searchCondition.getOrder());
            }
            // City carries the label shown on the type bar, so a pick in the type popup filters by
            // that label. After a reset the label is 全部.
            json.put("City", typeSortTextView.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，原因：" + e.toString());
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

        JsonUtil.getRetrofit().GetFragmentShopMessageList(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Result<BtShopListData>>() {
            @Override
            public void onCompleted() {
                shopListRv.complete();
            }

            @Override
            public void onError(Throwable e) {
                MyLog.e(TAG + "_数据获取失败100", e.getMessage());
                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，原因：" + e.toString());
                // The failed page is asked again by the next load-more.
                if (index > 1) {
                    index--;
                }
                shopListRv.complete();
            }

            @Override
            public void onNext(Result<BtShopListData> btShopListDataResult) {
                // Result wraps transport errors as well as responses. Therefore isError or a null
                // body is handled here rather than in onError.
                if (!btShopListDataResult.isError() && btShopListDataResult.response().body() != null) {
                    shopListData = btShopListDataResult.response().body();
                    MyLog.d(TAG, shopListData.getStatus() + "");
                    if (shopListData.getStatus() == 200) {
                        // Only page 1 clears the list; later pages are appended to it.
                        if (index == 1) {
                            dataList.clear();
                        }

                        dataList.addAll(shopListData.getData());
                        // For example, with pageSize 10, a reply of 7 rows calls onNoMore, while a
                        // reply of 10 rows keeps load-more on.
                        if (shopListData.getData().size() < pageSize) {
                            shopListRv.onNoMore();
                        } else {
                            // A full page, also one that a keyword, sort or city change loaded,
                            // turns load-more back on after an earlier short page.
                            shopListRv.setLoadMoreEnable(true);
                        }
                        shopListRv.complete();
                        // The first successful page creates the adapter; every later page only
                        // notifies it.
                        initRv();
                    } else {
                        // A status other than 200 rolls back the page number, just as onError
                        // does.
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");
                        if (index > 1) {
                            index--;
                        }
                        shopListRv.complete();
                    }

                } else {
                    MyLog.d(TAG + "_网络连接失败", String.valueOf(btShopListDataResult.error()));
                    // onError shows its toast and gives back a failed page. The stream itself has
                    // not failed, so onCompleted still runs.
                    onError(new InternalError("异常"));
                    shopListRv.complete();

                }
            }
        });
    }

    /**
     * Runs after each successful page. The first call wires the layout manager, the refresh
     * colour, the error view, the load listener and the adapter over the shared dataList. Later
     * calls only call notifyDataSetChanged, because the adapter already holds that same list.
     */
    private void initRv() {
        if (adapter == null) {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getContext(),
                    LinearLayoutManager.VERTICAL, false);
            adapter = new ShopMessageListFragmentAdapter(getContext(), dataList);
            shopListRv.getRecyclerView().setLayoutManager(layoutManager);
            shopListRv.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(R.color.message_text));
            shopListRv.getRecyclerView().removeItemDecoration(null);
            shopListRv.setErrorView();
            shopListRv.setOnLoadListener(new CustomRefreshView.OnLoadListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads from page 1, which clears the list when the reply
                    // arrives.
                    index = 1;
                    getData(keyWord); //刷新操作
                }

                @Override
                public void onLoadMore() {
                    // The page number is raised before the request. If that page fails, the error
                    // paths lower it again.
                    index++;
                    getData(keyWord); //加载更多操作

                }
            });
            shopListRv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the sort popup from comprehensiveSort.txt, read by JsonUtil.getJson and parsed by
     * Gson into ComprehensiveSortData. Picking an item stores its order and label, reloads from
     * page 1 and closes the popup. The PopupWindow is created without a size; onClick sets its
     * width and height before each show.
     */
    private void initComprehensivePopupWindow() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_comprehensive_sort, null);
        RecyclerView comprehensiveRV = contentView.findViewById(R.id.comprehensive_RecyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        JsonUtil jsonUtil = new JsonUtil();
        ComprehensiveSortData comprehensiveSortData = new Gson().fromJson(jsonUtil.getJson(getContext(), "comprehensiveSort.txt"), ComprehensiveSortData.class);
        ComprehensiveAdapter comprehensiveAdapter = new ComprehensiveAdapter(getContext(), comprehensiveSortData);
        comprehensiveAdapter.setMyOnItemClickListener(new ComprehensiveAdapter.MyOnItemClickListener() {

            @Override
            public void onItemClick(SearchConditionData searchCondition, String textData) {
                // PredictionFragment.this is required here, because the callback's parameters
                // shadow the fields textData and searchCondition.
                PredictionFragment.this.textData.setOrderText(textData);
                PredictionFragment.this.searchCondition.setOrder(searchCondition.getOrder());
                comprehensiveSortTextView.setText(textData);
                index = 1;
                getData(keyWord);
                comprehensivePopupWindow.dismiss();
            }
        });
        comprehensiveRV.setLayoutManager(layoutManager);
        comprehensiveRV.setAdapter(comprehensiveAdapter);
        // ----- 将弹框内容实例化
        comprehensivePopupWindow = new PopupWindow(contentView);
        // ----- 设置白色背景
        comprehensivePopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(),R.color.white)));

    }

    /**
     * Builds the type popup as a two-column grid from typeSort.txt. Picking an item stores its
     * status as the type and puts its text on the bar, which getData then sends as City. The reset
     * button clears type and word and puts 全部 back on the bar. Both actions reload from page 1 and
     * dismiss the popup.
     */
    private void initTypePopupWindow() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popupwindow_filtrate_sort, null);
        RecyclerView typeRv = contentView.findViewById(R.id.type_RecyclerView);
        Button resetBt = contentView.findViewById(R.id.all_button);
        JsonUtil jsonUtil = new JsonUtil();
        CarTypeData typeData = new Gson().fromJson(jsonUtil.getJson(getContext(), "typeSort.txt"), CarTypeData.class);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2,LinearLayoutManager.VERTICAL, false);
        CarRadioButtonAdapter carRadioButtonAdapter = new CarRadioButtonAdapter(typeData.getData(),getContext());
        carRadioButtonAdapter.setOnitemClickListener(new CarRadioButtonAdapter.OnItemClickListener() {
            @Override
            public void itemOnClick(String status ,String textString) {
                textData.setTypeText(textString);
                searchCondition.setType(status);
                typeSortTextView.setText(textString);
                index = 1;
                getData(keyWord);
                typePopupWindow.dismiss();
            }
        });
        resetBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing these values has no effect on Order, so the chosen sort stays in force
                // after a reset.
                searchCondition.setType(null);
                searchCondition.setWord(null);
                typeSortTextView.setText("全部");
                index = 1;
                getData(keyWord);
                typePopupWindow.dismiss();
            }
        });
        typeRv.setAdapter(carRadioButtonAdapter);
        typeRv.setLayoutManager(layoutManager);
        // ----- 将弹框内容实例化
        typePopupWindow = new PopupWindow(contentView);
        // ----- 设置白色背景
        typePopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(),R.color.white)));
        // ----- 设置弹窗外可点击
        typePopupWindow.setOutsideTouchable(true);
    }


}
