/*
 * Shows CarTypeData options as radio buttons inflated from item_car_radio_button, with at most one
 * checked through the shared checkedPosition. Each bind checks a row's button only when its
 * position equals checkedPosition. A click stores the tapped position, rebinds every row so the
 * previous check clears, and then passes the option's Status and Text to the listener if one is
 * set.
 */
package com.evtavel.online.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.evtavel.online.Data.CarTypeData;
import com.evtavel.online.R;

import java.util.List;

/**
 * The city options as radio buttons, one checked at a time. A tap hands the option's Status and
 * Text to the listener.
 */
public class CarRadioButtonAdapter extends RecyclerView.Adapter<CarRadioButtonAdapter.ViewHolder> {
    /**
     * The caller's list is kept as given, so the caller must notify the adapter after changing it.
     */
    private List<CarTypeData.DataBean> dataList;
    private Context context;
    /**
     * Optional; while it is null a tap still moves the check but reports nothing.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Position of the checked button; -1 while none is checked.
     */
    private int checkedPosition = -1;

    public interface OnItemClickListener {
        void itemOnClick(String status, String text);
    }

    public CarRadioButtonAdapter(List<CarTypeData.DataBean> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    public void setOnitemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context, which is the only use of that field.
        View view = LayoutInflater.from(context).inflate(R.layout.item_car_radio_button, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Declared final so the click listener can read this option's Status and Text when tapped.
        final CarTypeData.DataBean bean = dataList.get(position);
        holder.radioButton.setText(bean.getText());
        // Rows are recycled, so the checked state has to be set on every bind, or a reused view
        // could keep the check of another position. While checkedPosition is -1, every button
        // binds unchecked.
        holder.radioButton.setChecked(position == checkedPosition);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons sit in separate rows, so the adapter unchecks the others itself.
                checkedPosition = holder.getBindingAdapterPosition();
                // Rebinding every row runs the check comparison again for each one. For example,
                // after tapping row 2 and then row 0, row 2 rebinds unchecked.
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.itemOnClick(bean.getStatus(), bean.getText());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // dataList must not be null; an empty list shows no rows.
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        ViewHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.car_rb);
        }
    }
}
