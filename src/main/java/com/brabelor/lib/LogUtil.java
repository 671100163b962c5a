/*
 * Logs under one fixed tag and drops every message unless DEBUG is set; isDebug lets callers gate
 * their own extra output the same way.
 */
package com.brabelor.lib;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "Adsync";

    /** 오류 토스트와 로그를 보일지 여부 */
    private static final boolean DEBUG = true;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void d(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public static void e(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }
}
