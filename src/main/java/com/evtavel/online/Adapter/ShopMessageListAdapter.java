/*
 * Binds BtShopMessageListData entries to item_shop_message rows, filling in title, content and
 * creation time as received.
 */
package com.evtavel.online.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.Data.BtShopMessageListData;
import com.evtavel.online.R;

import java.util.List;

/**
 * Message or notice rows: title, content and time. Rows do not react to taps.
 */
public class ShopMessageListAdapter extends RecyclerView.Adapter<ShopMessageListAdapter.ViewHolder> {
    /**
     * Used only as the inflater's context.
     */
    private Activity activity;
    private List<BtShopMessageListData.DataBean> dataList;

    public ShopMessageListAdapter(Activity activity, List<BtShopMessageListData.DataBean> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_shop_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Not final, because no listener captures it.
        BtShopMessageListData.DataBean bean = dataList.get(position);
        holder.titleTv.setText(bean.getTitle());
        holder.contentTv.setText(bean.getContent());
        // CreateTimeStr is shown as the server formatted it; no date is parsed here.
        holder.timeTv.setText(bean.getCreateTimeStr());
    }

    @Override
    public int getItemCount() {
        // dataList must not be null; an empty list shows no rows.
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv, contentTv, timeTv;

        ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.shop_msg_title_tv);
            contentTv = itemView.findViewById(R.id.shop_msg_content_tv);
            timeTv = itemView.findViewById(R.id.shop_msg_time_tv);
        }
    }
}
