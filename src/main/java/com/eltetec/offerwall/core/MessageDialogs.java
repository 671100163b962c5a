/*
 * Factory helpers that build short or long Toasts from a string resource id or from text. They
 * only create the Toast, so callers must call show().
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.widget.Toast;

public class MessageDialogs {

    public static Toast makeShortToast(Context context, int stringId) {
        return Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
    }

    public static Toast makeLongToast(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_LONG);
    }

    public static Toast makeShortToast(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
