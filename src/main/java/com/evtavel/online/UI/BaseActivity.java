/*
 * Base for activities. On creation it records the class name as TAG, registers the activity with
 * MyApplication, makes the status bar transparent and then runs the four subclass hooks. finish
 * and onDestroy both unregister the activity, and Exit finishes every registered activity.
 */
package com.evtavel.online.UI;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.evtavel.online.Application.MyApplication;

/**
 * Each activity is registered in MyApplication.activityList on create and removed in finish or
 * onDestroy.
 * Subclasses supply the four hooks, which run in order after the window setup.
 */
abstract class BaseActivity extends FragmentActivity {
    public String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = getClass().getSimpleName();
        MyApplication.addActivity(this);
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From Lollipop, the content is laid out behind the status bar and the bar colour is
            // set to transparent, which needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. KitKat only gets
            // the translucent-status flag, and older versions keep the default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }

        // The hooks run in this order, so views looked up in initUI are available to initEvent and
        // initValue.
        setContentView();
        initUI();
        initEvent();
        initValue();
    }

    @Override
    public void finish() {
        super.finish();
        MyApplication.removeActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also when destroyed without finish(), as on a rotation.
        MyApplication.removeActivity(this);
    }

    abstract void setContentView();

    abstract void initUI();

    abstract void initEvent();

    abstract void initValue();

    protected void Exit() {
        try {
            // If iterating or finishing throws, the error is logged and only this activity is
            // finished.
            for (Activity act : MyApplication.activityList) {
                act.finish();
            }
        } catch (Exception e) {
            Log.e("Exit", "Exit error:" + e.toString());
            finish();
        }
    }

    /**
     * Returns this, so code can call getActivity() the same way here as in a Fragment.
     */
    protected Activity getActivity() {
        return this;

    }

}
