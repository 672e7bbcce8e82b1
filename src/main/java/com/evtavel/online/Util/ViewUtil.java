/*
 * Reads the platform's status_bar_height dimension by name and returns 0 px when the resource id
 * is not found.
 */
package com.evtavel.online.Util;

import android.content.Context;

public class ViewUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
