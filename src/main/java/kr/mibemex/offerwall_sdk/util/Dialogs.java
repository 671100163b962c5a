/*
 * Shows alert dialogs that cannot be cancelled, each with one positive button and an optional
 * click callback, plus one progress dialog kept in a static field. showProgress hides any earlier
 * progress dialog first, so only one is tracked, and hideProgress can be called at any time, even
 * when none is shown.
 */
package kr.mibemex.offerwall_sdk.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import kr.mibemex.offerwall_sdk.R;

/**
 * 알림, 진행 표시 다이얼로그
 */
public class Dialogs {

    public interface Listener {
        void onClick();
    }

    /**
     * Static, so it holds the dialog and its context until hideProgress clears it.
     */
    private static ProgressDialog progress;

    /**
     * With setCancelable(false), back and outside touches do not close the dialog, so the button
     * is the only way out and the listener, if any, runs on that path.
     */
    private static void show(Context context, String message, int btnRes, final Listener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(btnRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onClick();
                    }
                })
                .show();
    }

    public static void showAlert(Context context, int msgRes, int btnRes) {
        show(context, context.getString(msgRes), btnRes, null);
    }

    public static void showMessage(Context context, String message, int btnRes) {
        show(context, message, btnRes, null);
    }

    public static void showApiError(Context context, String code, String message, int btnRes, Listener listener) {
        String text = TextUtils.isEmpty(message) ? context.getString(R.string.kr_mibemex_offerwall_sdk_alert_server_error) : message;
        // For example, an empty message and code "E1" show the server error string followed by "
        // (E1)"; a null code shows "(null)".
        show(context, text + " (" + code + ")", btnRes, listener);
    }

    public static void showError(Context context, Listener listener) {
        show(context, context.getString(R.string.kr_mibemex_offerwall_sdk_alert_server_error), R.string.kr_mibemex_offerwall_sdk_ok, listener);
    }

    public static void showProgress(Context context) {
        hideProgress();
        // Indeterminate and not cancellable, with no title or message.
        progress = ProgressDialog.show(context, null, null, true, false);
    }

    public static void hideProgress() {
        if (progress != null && progress.isShowing()) {
            try {
                // dismiss can throw once the owning window is gone; the error is ignored so
                // cleanup continues.
                progress.dismiss();
            } catch (Exception ignored) {
            }
        }
        // Cleared whether or not the dialog was showing, so the next showProgress starts fresh.
        progress = null;
    }
}
