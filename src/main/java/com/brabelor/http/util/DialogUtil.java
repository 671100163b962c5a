/*
 * Thin wrapper that shows an OK/cancel alert on the context it was created with; getInstance makes
 * a new wrapper on every call, so nothing is shared between calls.
 */
package com.brabelor.http.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    private final Context mContext;

    private DialogUtil(Context context) {
        this.mContext = context;
    }

    public static DialogUtil getInstance(Context context) {
        return new DialogUtil(context);
    }

    /** 확인/취소 대화상자 (cancel 은 null 이면 닫기만 한다) */
    public void showMessageConfirm(String message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // The dialog cannot be cancelled, so back presses and outside taps are ignored and only a
        // button closes it.
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .setCancelable(false)
                .show();
    }
}
