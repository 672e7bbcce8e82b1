package com.evtavel.online.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the application context and every open activity. BaseActivity registers each activity on
 * create and removes it in finish or onDestroy, so the list may change while it is iterated.
 */
public class MyApplication extends Application {
    private static Context context;
    public static List<Activity> activityList = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public static void finishAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    /**
     * After a login the screens opened before it are finished, so the MainActivity started next
     * is the only one and loads as the signed-in user.
     */
    public static void finishLogin() {
        finishAllActivity();
    }
}
