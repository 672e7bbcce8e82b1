/*
 * True only for null or zero-length text; whitespace-only text counts as not empty.
 */
package com.evtavel.online.Util;

public class MyStringUtils {

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.length() == 0;
    }
}
