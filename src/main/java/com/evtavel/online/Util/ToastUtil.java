/*
 * Both public methods post the toast to the main looper, so they work from background threads.
 * Showing the toast on a later turn of the main looper means that, even on the main thread, it
 * appears only after the current message finishes.
 */
package com.evtavel.online.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: the toast is always shown on the main thread.
 */
public class ToastUtil {

    public static void showOk(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showOther(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String msg, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so the toast shown when the posted runnable runs
                // does not depend on the calling screen still being open.
                Toast.makeText(context.getApplicationContext(), msg, duration).show();
            }
        });
    }
}
