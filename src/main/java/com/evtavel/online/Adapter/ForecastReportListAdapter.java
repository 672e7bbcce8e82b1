/*
 * Shows ranking rows from ForecastUserListData, one per user, with name, forecast count and
 * accuracy rate as the server's strings. A row tap calls the static openUserPredictions. That
 * helper starts UserPredictionListActivity with the user's ID and name as extras. ShopListAdapter
 * and ShopMessageListFragmentAdapter reuse it, so all three lists open the same screen the same
 * way.
 */
package com.evtavel.online.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.Data.ForecastUserListData;
import com.evtavel.online.R;
import com.evtavel.online.UI.UserPredictionListActivity;

import java.util.List;

/**
 * Ranking rows: user, number of forecasts and accuracy. A tap opens that user's predictions.
 */
public class ForecastReportListAdapter extends RecyclerView.Adapter<ForecastReportListAdapter.ViewHolder> {
    /**
     * Used only to start the predictions screen; rows are inflated with the parent's context.
     */
    private Context context;
    private List<ForecastUserListData.DataBean> dataList;

    public ForecastReportListAdapter(Context context, List<ForecastUserListData.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forecast_report, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener opens the user bound here.
        final ForecastUserListData.DataBean bean = dataList.get(position);
        holder.userNameTv.setText(bean.getUserName());
        // ForecastCount is a String, so setText shows it as text. An int passed here would instead
        // be looked up as a resource id.
        holder.countTv.setText(bean.getForecastCount());
        // AccuracyRate is shown exactly as received, with no number formatting.
        holder.rateTv.setText(bean.getAccuracyRate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserPredictions(context, bean.getUserID(), bean.getUserName());
            }
        });
    }

    /**
     * Opens a user's predictions, where the user can be followed. UserListActivity hands the
     * application context, which needs a new task.
     */
    static void openUserPredictions(Context context, String userID, String userName) {
        Intent intent = new Intent(context, UserPredictionListActivity.class);
        // These extra keys have to match the ones the receiving activity reads.
        intent.putExtra("userID", userID);
        intent.putExtra("userName", userName);
        // startActivity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK or it
        // throws. An Activity context starts the screen in its own task without the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // dataList must not be null; an empty ranking shows no rows.
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView userNameTv, countTv, rateTv;

        ViewHolder(View itemView) {
            super(itemView);
            userNameTv = itemView.findViewById(R.id.report_user_name_tv);
            countTv = itemView.findViewById(R.id.report_count_tv);
            rateTv = itemView.findViewById(R.id.report_rate_tv);
        }
    }
}
