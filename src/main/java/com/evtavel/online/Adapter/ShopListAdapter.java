/*
 * Binds BtShopListData entries to item_shop_list rows showing shop name, city and owner name. A
 * tap hands the owner's UserID and UserName, along with the stored context, to
 * ForecastReportListAdapter.openUserPredictions. That helper adds the new-task flag itself when
 * the context is not an Activity.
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
 * Shop rows: shop name, city and owner. A tap opens the owner's predictions.
 */
public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ViewHolder> {
    /**
     * May be any Context, because the shared helper handles a context that is not an Activity.
     */
    private Context context;
    private List<BtShopListData.DataBean> dataList;

    public ShopListAdapter(Context context, List<BtShopListData.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the tap uses the owner bound to this row.
        final BtShopListData.DataBean bean = dataList.get(position);
        holder.shopNameTv.setText(bean.getShopName());
        holder.cityTv.setText(bean.getCity());
        holder.userNameTv.setText(bean.getUserName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared helper keeps the extras and flag handling the same as in the ranking
                // list.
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
        TextView shopNameTv, cityTv, userNameTv;

        ViewHolder(View itemView) {
            super(itemView);
            shopNameTv = itemView.findViewById(R.id.shop_list_name_tv);
            cityTv = itemView.findViewById(R.id.shop_list_city_tv);
            userNameTv = itemView.findViewById(R.id.shop_list_user_name_tv);
        }
    }
}
