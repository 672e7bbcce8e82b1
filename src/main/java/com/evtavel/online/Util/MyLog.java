/*
 * Forwards to android.util.Log, passing String.valueOf(msg) so a null message is logged as the
 * text null.
 */
package com.evtavel.online.Util;

import android.util.Log;

public class MyLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
