package com.eltetec.offerwall.util.network.tools;

import android.os.Looper;

/**
 * Guards the ImageLoader calls that must run on the main thread.
 */
final class ThreadChecker {

    static void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be invoked from the main thread.");
        }
    }
}
