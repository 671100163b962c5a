/*
 * Registers a broadcast receiver, adding Context.RECEIVER_EXPORTED when zan.a() returns true and
 * otherwise using the two-argument overload.
 */
package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class zao extends ContextCompat {
    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent l(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (zan.a()) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        }
        // Passes through registerReceiver's result, the matching sticky intent or null.
        return context.registerReceiver(receiver, filter);
    }
}
