/*
 * Searches stocks as the user types and lists the matches, and a tapped row goes back to the
 * caller as the activity result. Every text change and every IME search action calls SearchStock.
 * SearchStock posts the keyword and the stored user ID on an IO thread and handles the reply on
 * the main thread. A reply is used only if its keyword still matches the box, and it then replaces
 * the rows in dataList, which the inner adapter reads. The callback needs dataList and the
 * adapter, and initValue creates both.
 */
package com.evtavel.online.UI;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.PredictionListData;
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
 * 搜索股票：点选一行，把股票和已有预测带回 PredictionEditActivity
 * */
public class SearchActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView common_title_tv;
    private EditText search_edit;
    private RecyclerView search_rv;
    /**
     * The search callback replaces the contents of this list and the adapter reads it. The list
     * object itself is never swapped, so the adapter always sees the current rows.
     */
    private List<PredictionListData.DataBean> dataList;
    private StockAdapter adapter;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_search);
    }

    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        common_title_tv = findViewById(R.id.common_title_tv);
        search_edit = findViewById(R.id.search_edit);
        search_rv = findViewById(R.id.search_rv);
    }

    @Override
    void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fires on every edit, deletions included, so each keystroke sends its own request, and an
        // emptied box searches for an empty keyword.
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                SearchStock(s.toString());
            }
        });
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SearchStock(v.getText().toString());
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after the search is sent.
                return false;
            }
        });
    }

    @Override
    void initValue() {
        common_title_tv.setText("搜索股票");
        dataList = new ArrayList<>();
        adapter = new StockAdapter();
        search_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        search_rv.setAdapter(adapter);
    }

    /**
     * keyWord is final because the callback compares it with the box when the reply arrives. An
     * unset user ID goes out as an empty string.
     */
    private void SearchStock(final String keyWord) {
        String userId = SPUtils.get(getApplicationContext(), "userID", "").toString();
        JSONObject object = new JSONObject();
        try {
            object.put("KeyWord", keyWord);
            object.put("UserID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent as a raw JSON body with that content type, not as form fields.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), object.toString());
        // The call runs on the IO scheduler and the callbacks on the main thread, because onNext
        // edits the list and notifies the adapter.
        JsonUtil.getRetrofit().SearchStock(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<PredictionListData>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(TAG + "_数据获取失败", e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(Result<PredictionListData> result) {
                        // A late answer for an older keyword is dropped.
                        if (!keyWord.equals(search_edit.getText().toString())) {
                            return;
                        }
                        // isError is tested first because a failed call carries no response to
                        // read. A Retrofit body is present only for a successful HTTP reply, and
                        // Status is the server's own code inside it.
                        if (!result.isError() && result.response().body() != null) {
                            PredictionListData data = result.response().body();
                            if (data.getStatus() == 200) {
                                // Clearing before adding makes each reply replace the rows instead
                                // of extending them: 3 old rows and 5 new ones leave 5.
                                dataList.clear();
                                dataList.addAll(data.getData());
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");
                            }
                        } else {
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                            // Routes this failure through the same log-and-toast path as a
                            // transport error.
                            onError(new InternalError("异常"));
                        }
                    }
                });
    }

    /**
     * Returns the tapped stock, with the ID and day of the user's coming forecast on it if any.
     */
    private void returnStock(PredictionListData.DataBean bean) {
        Intent data = new Intent();
        data.putExtra("ID", bean.getID());
        data.putExtra("StockCode", bean.getStockCode());
        data.putExtra("StockName", bean.getStockName());
        data.putExtra("ForecastDay", bean.getForecastDayStr());
        // The starting activity receives RESULT_OK and this intent. Leaving through the toolbar
        // calls finish without setResult, so the caller gets RESULT_CANCELED instead.
        setResult(RESULT_OK, data);
        finish();
    }

    private class StockAdapter extends RecyclerView.Adapter<StockAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_stock, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // final so the click listener keeps this row's bean. A recycled holder gets a new
            // listener on every bind, so it never returns a stale row.
            final PredictionListData.DataBean bean = dataList.get(position);
            holder.stock_code_tv.setText(bean.getStockCode());
            holder.stock_name_tv.setText(bean.getStockName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnStock(bean);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows dataList, so after notifyDataSetChanged the rows match the last
            // accepted reply.
            return dataList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView stock_code_tv, stock_name_tv;

            ViewHolder(View itemView) {
                super(itemView);
                stock_code_tv = itemView.findViewById(R.id.stock_code_tv);
                stock_name_tv = itemView.findViewById(R.id.stock_name_tv);
            }
        }
    }
}
