package com.google.android.gms.internal.base;

import android.os.Build;

public final class zan {
    /** True where registerReceiver takes the exported flag (Android 13, API 33, and later). */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
