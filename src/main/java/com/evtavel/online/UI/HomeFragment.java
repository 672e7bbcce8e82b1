/*
 * Home tab where three ranking rows and an add button share one click handler, and each starts its
 * own activity. The ranking rows pass a day span and their own label to UserListActivity. The
 * button starts PredictionEditActivity with no extras. initUI looks up views on rootView, which
 * setContentView inflates, so inflation has to come first.
 */
package com.evtavel.online.UI;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evtavel.online.R;

/**
 * Tab 0: the day, week and month rankings open UserListActivity, and the button adds a
 * prediction.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private Toolbar toolbar;
    private TextView common_title_tv;
    private TextView day_tv, week_tv, month_tv;
    private Button add_prediction_bt;

    @Override
    void setContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    void initUI() {
        toolbar = rootView.findViewById(R.id.common_toolbar);
        common_title_tv = rootView.findViewById(R.id.common_title_tv);
        day_tv = rootView.findViewById(R.id.day_tv);
        week_tv = rootView.findViewById(R.id.week_tv);
        month_tv = rootView.findViewById(R.id.month_tv);
        add_prediction_bt = rootView.findViewById(R.id.add_prediction_bt);
    }

    @Override
    void initEvent() {
        day_tv.setOnClickListener(this);
        week_tv.setOnClickListener(this);
        month_tv.setOnClickListener(this);
        add_prediction_bt.setOnClickListener(this);
    }

    @Override
    void initValue() {
        common_title_tv.setText("首页");
        // Clears any navigation icon, so this toolbar shows no back control, and no navigation
        // listener is set here either.
        toolbar.setNavigationIcon(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.day_tv:
                // dayType is the span in days as a string: "1", "7" or "30" for day, week and
                // month.
                openUserList("1", day_tv);
                break;
            case R.id.week_tv:
                openUserList("7", week_tv);
                break;
            case R.id.month_tv:
                openUserList("30", month_tv);
                break;
            case R.id.add_prediction_bt:
                // No ID: PredictionEditActivity opens as a new prediction.
                Intent intent = new Intent(getContext(), PredictionEditActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shared by the three ranking rows, so every list screen gets the same two extras and only
     * their values differ.
     */
    private void openUserList(String dayType, TextView row) {
        Intent intent = new Intent(getContext(), UserListActivity.class);
        intent.putExtra("dayType", dayType);
        // The row's current label becomes the list screen's title, so the two always match.
        intent.putExtra("title", row.getText().toString());
        startActivity(intent);
    }
}
