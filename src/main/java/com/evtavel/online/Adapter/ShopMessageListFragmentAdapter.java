/*
 * Binds BtShopListData entries to item_shop_message_fragment rows. It reads the same bean type as
 * ShopListAdapter but shows the message fields Title, Content and CreateTimeStr next to ShopName
 * and City. A tap passes the entry's UserID and UserName to
 * ForecastReportListAdapter.openUserPredictions, which adds the new-task flag when the stored
 * context is not an Activity.
 */
package com.evtavel.online.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.Data.BtShopListData;
import com.evtavel.online.R;

import java.util.List;

/**
 * Shop message rows: title, shop, city, content and time. A tap opens the shop owner's
 * predictions.
 */
public class ShopMessageListFragmentAdapter extends RecyclerView.Adapter<ShopMessageListFragmentAdapter.ViewHolder> {
    /**
     * Used only to start the predictions screen, so any Context will do.
     */
    private Context context;
    private List<BtShopListData.DataBean> dataList;

    public ShopMessageListFragmentAdapter(Context context, List<BtShopListData.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, not the stored one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_message_fragment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the tap opens the owner of the message bound here.
        final BtShopListData.DataBean bean = dataList.get(position);
        holder.titleTv.setText(bean.getTitle());
        holder.shopNameTv.setText(bean.getShopName());
        holder.cityTv.setText(bean.getCity());
        holder.contentTv.setText(bean.getContent());
        // CreateTimeStr is displayed as the server formatted it.
        holder.timeTv.setText(bean.getCreateTimeStr());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner's ID and name come from the same entry as the message shown.
                ForecastReportListAdapter.openUserPredictions(context, bean.getUserID(), bean.getUserName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // dataList must not be null; an empty list shows no rows.
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv, shopNameTv, cityTv, contentTv, timeTv;

        ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.shop_msg_fragment_title_tv);
            shopNameTv = itemView.findViewById(R.id.shop_msg_fragment_shop_name_tv);
            cityTv = itemView.findViewById(R.id.shop_msg_fragment_city_tv);
            contentTv = itemView.findViewById(R.id.shop_msg_fragment_content_tv);
            timeTv = itemView.findViewById(R.id.shop_msg_fragment_time_tv);
        }
    }
}
