/*
 * Lists the ComprehensiveSortData options as text rows inflated from item_comprehensive. Each bind
 * reads the option at its position from sortData.getData() and sets a row click. When a listener
 * is set, that click builds a new SearchConditionData holding only the option's Order and passes
 * it along with the option's text. Both the row count and the content come from
 * sortData.getData(), so it must stay non-null while the adapter is in use.
 */
package com.evtavel.online.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.Data.ComprehensiveSortData;
import com.evtavel.online.Data.SearchConditionData;
import com.evtavel.online.R;

/**
 * The sort options, one row each. A tap hands the option's Order (in a SearchConditionData) and
 * its text to the listener.
 */
public class ComprehensiveAdapter extends RecyclerView.Adapter<ComprehensiveAdapter.ViewHolder> {
    private Context context;
    /**
     * Read on every bind and count, so later changes to its list appear only after the adapter is
     * notified.
     */
    private ComprehensiveSortData sortData;
    /**
     * Optional; with none set, a tap does nothing.
     */
    private MyOnItemClickListener myOnItemClickListener;

    public interface MyOnItemClickListener {
        void onItemClick(SearchConditionData searchCondition, String text);
    }

    public ComprehensiveAdapter(Context context, ComprehensiveSortData sortData) {
        this.context = context;
        this.sortData = sortData;
    }

    public void setMyOnItemClickListener(MyOnItemClickListener myOnItemClickListener) {
        this.myOnItemClickListener = myOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_comprehensive, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured final for the click, so a tap reports the option that was bound, not one read
        // again at tap time.
        final ComprehensiveSortData.DataBean bean = sortData.getData().get(position);
        holder.textTv.setText(bean.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnItemClickListener != null) {
                    // Built fresh on each tap with Type and Word left unset; only Order is filled
                    // from the option.
                    SearchConditionData searchCondition = new SearchConditionData();
                    searchCondition.setOrder(bean.getOrder());
                    myOnItemClickListener.onItemClick(searchCondition, bean.getText());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Fixes the row count to the number of sort options loaded.
        return sortData.getData().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textTv;

        ViewHolder(View itemView) {
            super(itemView);
            textTv = itemView.findViewById(R.id.comprehensive_item_tv);
        }
    }
}
