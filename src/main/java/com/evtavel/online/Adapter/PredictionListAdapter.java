/*
 * Binds PredictionListData entries to rows from item_prediction, each showing five server strings
 * unchanged. A tap starts PredictionEditActivity from the held activity with the forecast's ID as
 * the "ID" extra. Because the context is an Activity, no new-task flag is needed here, unlike in
 * openUserPredictions.
 */
package com.evtavel.online.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.Data.PredictionListData;
import com.evtavel.online.R;
import com.evtavel.online.UI.PredictionEditActivity;

import java.util.List;

/**
 * Forecast rows: stock code and name, up or down, day and result. A tap opens the forecast in
 * PredictionEditActivity.
 */
public class PredictionListAdapter extends RecyclerView.Adapter<PredictionListAdapter.ViewHolder> {
    /**
     * Used both to inflate rows and to start the edit screen.
     */
    private Activity activity;
    private List<PredictionListData.DataBean> dataList;

    public PredictionListAdapter(Activity activity, List<PredictionListData.DataBean> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_prediction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the tap opens the forecast bound to this row.
        final PredictionListData.DataBean bean = dataList.get(position);
        holder.stockCodeTv.setText(bean.getStockCode());
        holder.stockNameTv.setText(bean.getStockName());
        // IsUp and Result are shown as received; no mapping to words or colours happens here.
        holder.isUpTv.setText(bean.getIsUp());
        holder.dayTv.setText(bean.getForecastDayStr());
        holder.resultTv.setText(bean.getResult());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PredictionEditActivity.class);
                // Only the ID is passed; none of the row's other fields go along.
                intent.putExtra("ID", bean.getID());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // dataList must not be null; an empty list shows no rows.
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView stockCodeTv, stockNameTv, isUpTv, dayTv, resultTv;

        ViewHolder(View itemView) {
            super(itemView);
            stockCodeTv = itemView.findViewById(R.id.prediction_item_code_tv);
            stockNameTv = itemView.findViewById(R.id.prediction_item_name_tv);
            isUpTv = itemView.findViewById(R.id.prediction_item_is_up_tv);
            dayTv = itemView.findViewById(R.id.prediction_item_day_tv);
            resultTv = itemView.findViewById(R.id.prediction_item_result_tv);
        }
    }
}
