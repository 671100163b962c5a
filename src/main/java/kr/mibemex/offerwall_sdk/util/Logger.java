/*
 * Thin wrappers over android.util.Log at debug, info and error level. String.valueOf turns a null
 * message into the text "null", so Log never receives null.
 */
package kr.mibemex.offerwall_sdk.util;

import android.util.Log;

/**
 * SDK 로그
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
