package com.eltetec.offerwall.core;

import android.content.Context;

/**
 * Asks the user's consent (DialogUtils.createPermissionDialog) before a screen that sends the
 * device information opens; the app may turn the popup off (setDisableTermsPopup).
 */
public class ConfirmFlow {

    public void checkPermission(Context context, OfferData offerData, final PermissionCallback callback) {
        if (offerData.getViewInfo().isTermsPopupDisabled()) {
            callback.onGranted();
            return;
        }
        DialogUtils.createPermissionDialog(context,
                (dialog, which) -> {
                    dialog.dismiss();
                    callback.onGranted();
                },
                (dialog, which) -> {
                    dialog.dismiss();
                    callback.onDenied();
                }).show();
    }
}
