/*
 * Creates, edits or shows one stock prediction: a stock code and name, a forecast date, an up or
 * down choice and a remark. initValue reads an ID extra; without one it fetches the server's
 * default date, with one GetForecastDetail fills every field and hides saving if another user owns
 * the prediction. Tapping the code opens SearchActivity, whose result can fill code, name and date
 * or switch to another saved prediction. Save checks the input, posts the fields to ForecastEdit
 * and clears the form on success, with forecastID naming the prediction and time holding the date
 * text sent.
 */
package com.evtavel.online.UI;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evtavel.online.Application.MyApplication;
import com.evtavel.online.Data.BoolData;
import com.evtavel.online.Data.PredictionData;
import com.evtavel.online.Data.StringData;
import com.evtavel.online.R;
import com.evtavel.online.Util.DensityUtils;
import com.evtavel.online.Util.JsonUtil;
import com.evtavel.online.Util.MyLog;
import com.evtavel.online.Util.SPUtils;
import com.evtavel.online.Util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.Result;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PredictionEditActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleTv;
    private EditText stock_code_tv,remark_tv;
    private Button common_bt;
    private ImageButton dateImgBt;
    private TextView date_tv,typeChoiceTv,stock_name_tv;

    /**
     * Date string sent as ForecastDay. It is set from the picker, the default-date reply, the
     * detail reply or the search result, and is what checkInput tests, not the label text.
     */
    private String time="";
    /**
     * Updated by the type popup and by GetForecastDetail; Save reads typeChoiceTv's text instead
     * of this field.
     */
    private String type="涨";

    /**
     * ID of the prediction being edited. Empty or null means none; it is sent as "ID" by Save, and
     * org.json drops the key entirely when the value is null.
     */
    private String forecastID = "";

    @Override
    void setContentView() {
        setContentView(R.layout.activity_prediction_edit);
    }

    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        titleTv = findViewById(R.id.common_title_tv);
        stock_code_tv = findViewById(R.id.stock_code_tv);
        stock_name_tv = findViewById(R.id.stock_name_tv);
        date_tv = findViewById(R.id.date_tv);
        remark_tv = findViewById(R.id.remark_tv);
        common_bt = findViewById(R.id.common_bt);
        dateImgBt = findViewById(R.id.date_imgBt);
        typeChoiceTv = findViewById(R.id.typeChoiceTv);
    }

    @Override
    void initValue() {
        titleTv.setText("新增预测");
        common_bt.setVisibility(View.VISIBLE);
        common_bt.setText("保存");
        // getStringExtra returns null when the extra is absent, which TextUtils.isEmpty treats
        // like an empty ID.
        forecastID = getIntent().getStringExtra("ID");
        // A new prediction takes the server's default date; a saved one takes its own date from
        // GetForecastDetail.
        if (TextUtils.isEmpty(forecastID)) {
            GetDefaultDate();
        }
        GetForecastDetail();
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
                Save();
            }
        });

        // The date label and the calendar button open the same picker.
        date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always starts at the current date, not at the date already held in
                // time.
                showDatePickerDialog(Calendar.getInstance());
            }
        });

        dateImgBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(Calendar.getInstance());
            }
        });

        typeChoiceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceType();
            }
        });

        // Request code 1 is set here, but onActivityResult does not check it, so any returned data
        // with extras is treated as a search result.
        stock_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
                intent.putExtra("ReturnActivity", "PredictionEditActivity");
                startActivityForResult(intent,1);
            }
        });


    }


    /**
     * The picker's month is zero-based, so 1 is added. Choosing month index 2, day 5 sets the
     * label to year年3月5日 and time to year-3-5, with no zero padding; the label and time then hold
     * different formats, and only time is sent.
     */
    public void showDatePickerDialog(Calendar c) {
        DatePickerDialog dateAlertDialog=new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                date_tv.setText(year+"年"+(month+1)+"月"+day+"日");
                time=year+"-"+(month+1)+"-"+day;
            }
        },c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dateAlertDialog.show();
    }

    /**
     * Builds the two rows for the type popup, each a map under the key "text" that the
     * SimpleAdapter binds to content_tv. Row order must match the positions handled in choiceType:
     * 0 is 涨, 1 is 跌.
     */
    private List<Map<String, Object>> getTypeData(){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String[] types = {"涨","跌"};
        for (int i = 0; i < 2; i++) {
            String text = types[i];
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("text", text);
            list.add(map);
        }
        return list;
    }

    /**
     * One popup reused for every open, so choiceType can tell from isShowing whether a second tap
     * should close it.
     */
    PopupWindow pop = new PopupWindow();

    public void choiceType(){
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            // A new list and adapter are built on every open and replace the previous content
            // view.
            ListView listView = new ListView(this);
            SimpleAdapter simpleAdapter = new SimpleAdapter(this, getTypeData(), R.layout.item_simple_text, new String[]{"text"}, new int[]{R.id.content_tv});
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With two rows only positions 0 and 1 occur; both cases set the field and the
                    // label to the same text before closing.
                    switch (position) {
                        case 0:
                            type="涨";
                            typeChoiceTv.setText("涨");
                            break;
                        case 1:
                            type="跌";
                            typeChoiceTv.setText("跌");
                            break;
                    }
                    pop.dismiss();
                }
            });
            listView.setBackgroundColor(Color.WHITE);

            listView.setAdapter(simpleAdapter);
            pop.setContentView(listView);
            // 150 is converted by DensityUtils.dp2px to the pixel width; height wraps the list.
            // The popup drops 20 pixels below the type label.
            pop.setWidth(DensityUtils.dp2px(this,150));
            pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setOutsideTouchable(true);

            pop.showAsDropDown(typeChoiceTv, 0, 20);
        }
    }


    /**
     * Nothing is sent unless checkInput passes. Any exception while building the JSON is printed
     * and the save is dropped without a toast.
     */
    void Save(){
        try{
            String isUp="Y";
            if (!checkInput()) {
                return;
            }
            // IsUp comes from the label text, not the type field: exactly 跌 gives N, every other
            // text, including one set by GetForecastDetail, gives Y.
            if(typeChoiceTv.getText().toString().equals("跌")){
                isUp="N";
            }
            String userid =  SPUtils.get(getApplicationContext(), "userID", "").toString();
            JSONObject paramsJsonObject = new JSONObject();
            // When forecastID is null, this put removes the ID key, so the request carries no ID
            // at all; when it is empty, an empty string is sent.
            paramsJsonObject.put("ID", forecastID);
            paramsJsonObject.put("UserID", userid);
            paramsJsonObject.put("StockCode", stock_code_tv.getText().toString());
            paramsJsonObject.put("IsUp", isUp);
            paramsJsonObject.put("ForecastDay", time);
            paramsJsonObject.put("Remark", remark_tv.getText().toString());
            MyLog.d(TAG,"forecastID:"+forecastID+",userId:"+userid+",StockCode:"+stock_code_tv.getText().toString()+",IsUp:"+isUp+",ForecastDay:"+time+",Remark:"+remark_tv.getText().toString());

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), paramsJsonObject.toString());
            JsonUtil.getRetrofit().ForecastEdit(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<BoolData>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(final Throwable e) {
                            ToastUtil.showOk(MyApplication.getContext(), "保存失败，请检查网络连接。");
                        }

                        @Override
                        public void onNext(final Result<BoolData> result) {
                            // Only a response with a body reaches the status check; a transport
                            // error or empty body is logged and handed to onError for the network
                            // toast.
                            if (!result.isError() && result.response().body() != null) {
                                BoolData re = result.response().body();
                                MyLog.d(TAG,""+re.getStatus());
                                if (re.getStatus() == 200) {//请求数据成功
                                    ToastUtil.showOk(MyApplication.getContext(), "保存成功。");
                                    // Code, date, remark and forecastID are cleared, so the next
                                    // entry is saved as a new prediction. The type label is kept.
                                    forecastID = null;
                                    stock_code_tv.setText("");
                                    date_tv.setText("");
                                    time = "";
                                    remark_tv.setText("");
                                } else {//返回失败信息
                                    MyLog.e(TAG,""+re.getErrorMessage());
                                    ToastUtil.showOk(MyApplication.getContext(), ""+re.getErrorMessage());
                                }
                            } else {//连接失败
                                MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                                onError(new InternalError("异常"));
                            }
                        }
                    });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Requires a stock code and a date in time; the remark may be empty. Each failure toasts its
     * own prompt and stops at the first missing field.
     */
    private boolean checkInput(){
        if(TextUtils.isEmpty(stock_code_tv.getText().toString())){
            ToastUtil.showOk(MyApplication.getContext(), "请输入股票代码");
            return false;
        }
        if(TextUtils.isEmpty(time)){
            ToastUtil.showOk(MyApplication.getContext(), "请选择预测日期");
            return false;
        }
        return true;
    }

    /**
     * Posts an empty JSON object and, on status 200, writes the returned text unchanged into both
     * the label and time, so the server's format is what Save sends back.
     */
    private void GetDefaultDate(){
        JSONObject paramsJsonObject = new JSONObject();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), paramsJsonObject.toString());
        JsonUtil.getRetrofit().GetDefaultDate(body)
                .subscribeOn(Schedulers.io())                //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())    //回到主线程去处理请求结果
                .subscribe(new Subscriber<Result<StringData>>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(final Throwable e) {
                                   MyLog.e(TAG+"_EditFocus",e.getMessage());
                                   ToastUtil.showOk(getApplicationContext(), "数据获取失败，请检查网络连接。");
                               }

                               @Override
                               public void onNext(final Result<StringData> result) {
                                   // isError is tested first, since Retrofit's Result has no
                                   // response in that case; both failures share onError.
                                   if (result.isError() || result.response().body() == null) {
                                       onError(new InternalError("异常"));
                                       return;
                                   }
                                   StringData re = result.response().body();
                                   if (re.getStatus() == 200) {
                                       String day = re.getData();
                                       date_tv.setText(day);
                                       time=day;
                                   }
                                   else {
                                       ToastUtil.showOk(getApplicationContext(), re.getErrorMessage());
                                   }
                               }

                           }
                );
    }

    private void GetForecastDetail(){
        // Called unconditionally from initValue, so the guard keeps a request from going out
        // without an ID.
        if(TextUtils.isEmpty(forecastID))
        {
            return;
        }
        JSONObject paramsJsonObject = new JSONObject();

        try {
            paramsJsonObject.put("ID",forecastID);
        }catch (JSONException ex){
            ex.printStackTrace();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), paramsJsonObject.toString());
        JsonUtil.getRetrofit().GetForecastDetail(body)
                .subscribeOn(Schedulers.io())                //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())    //回到主线程去处理请求结果
                .subscribe(new Subscriber<Result<PredictionData>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(final Throwable e) {

                        MyLog.e(TAG+"_股票数据获取失败",e.getMessage());
                        ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，请检查网络连接。");
                    }

                    @Override
                    public void onNext(final Result<PredictionData> result) {
                        if (!result.isError() && result.response().body() != null) {
                            PredictionData re = result.response().body();
                            MyLog.d(TAG,""+re.getStatus());
                            if (re.getStatus() == 200) {//请求数据成功
                                MyLog.d(TAG+"_获取数据正常",""+200);
                                // Every field and time are overwritten from the reply, including
                                // any date chosen before it arrived.
                                stock_code_tv.setText(re.getData().getStockCode());
                                stock_name_tv.setText("股票名称     "+re.getData().getStockName());
                                date_tv.setText(re.getData().getForecastDayStr());
                                time=re.getData().getForecastDayStr();
                                remark_tv.setText(re.getData().getRemark());
                                type=re.getData().getIsUp();
                                typeChoiceTv.setText(re.getData().getIsUp());

                                // Ownership is decided by comparing the prediction's UserID with
                                // the stored userID: another user's prediction hides the save
                                // button and titles the screen with that user's name, so it cannot
                                // be saved; the owner sees 修改预测.
                                if(!re.getData().getUserID().equals(SPUtils.get(getApplicationContext(), "userID", "").toString())){
                                    common_bt.setVisibility(View.GONE);
                                    titleTv.setText(re.getData().getUserName()+"的预测");
                                }
                                else {
                                    titleTv.setText("修改预测");
                                }
                            } else {//返回失败信息
                                ToastUtil.showOk(MyApplication.getContext(), "数据获取失败，服务器异常。");
                            }
                        } else {//连接失败
                            MyLog.d(TAG + "_网络连接失败", String.valueOf(result.error()));
                            onError(new InternalError("异常"));
                        }
                    }

                }
                );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the search screen closes without setting a result; then nothing
        // changes.
        if (data == null) {
            return;
        }
        Bundle b = data.getExtras();  //得到data中的Bundle
        // forecastID is replaced even when the result has no ID, which then makes the next save a
        // new prediction.
        forecastID = b.getString("ID");
        String stockcode = b.getString("StockCode");
        String stockname = b.getString("StockName");
        String forecastDay = b.getString("ForecastDay");

        if(stockname!=null){
            stock_name_tv.setText("股票名称     "+stockname);
        }
        // The code is set even when null, which empties the field; the name label keeps its old
        // text when no name came back.
        stock_code_tv.setText(stockcode);

        // Without a returned date the server default is fetched; with one, label and time take it
        // directly.
        if(forecastDay == null){
            GetDefaultDate();
        }
        else {
            date_tv.setText(forecastDay);
            time=forecastDay;
        }

        // A returned ID reloads the full prediction, whose reply then overwrites the code, name
        // and date just set.
        if(forecastID!=null){
            GetForecastDetail();
        }

    }
}
