/*
 * Writes debug and error lines to the Android log under one tag, formatting with Locale.US so
 * numbers look the same on every device locale.
 */
package com.eltetec.offerwall.core;

import android.util.Log;

import java.util.Locale;

/**
 * Log output of the network stack.
 */
public class Logger {
    public static final String TAG = "EltetecNetwork";

    public static void error(String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(Locale.US, format, args));
    }
}
