/*
 * Builds a horizontal minus button, count text and plus button in code, and keeps the count in
 * num. Both buttons go through setNum, which updates the text and then notifies the listener. The
 * minus button skips that call at 1. getNum reads the current count, and nothing outside the class
 * can set it.
 */
package com.evtavel.online.Control;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "− count +" counter built in code. The count never goes below 1.
 */
public class AddAndSubView extends LinearLayout {
    private int num;
    private TextView numTv;
    private OnNumChangeListener onNumChangeListener;

    public interface OnNumChangeListener {
        void onNumChange(View view, int num);
    }

    public AddAndSubView(Context context, int start) {
        super(context);
        // Starting values below 1 are raised: a start of 0 or -5 gives 1, and a start of 3 stays
        // 3.
        num = Math.max(start, 1);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button subBt = new Button(context);
        subBt.setText("-");
        numTv = new TextView(context);
        numTv.setGravity(Gravity.CENTER);
        // A minimum width of two ems keeps the buttons from moving while the count is short.
        numTv.setMinEms(2);
        numTv.setText(String.valueOf(num));
        Button addBt = new Button(context);
        addBt.setText("+");

        // The order of the added children sets the on-screen order: minus, count, plus.
        addView(subBt);
        addView(numTv);
        addView(addBt);

        subBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 a tap changes nothing and the listener is not called.
                if (num > 1) {
                    setNum(num - 1);
                }
            }
        });
        addBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound; past Integer.MAX_VALUE the int would wrap around.
                setNum(num + 1);
            }
        });
    }

    private void setNum(int n) {
        num = n;
        numTv.setText(String.valueOf(num));
        // The listener hears only taps, never the starting value set in the constructor.
        if (onNumChangeListener != null) {
            onNumChangeListener.onNumChange(this, num);
        }
    }

    public int getNum() {
        return num;
    }

    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.onNumChangeListener = onNumChangeListener;
    }
}
