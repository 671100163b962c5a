package com.eltetec.offerwall.core;

/**
 * Buttons of the confirm / cancel dialogs (DialogUtils.setupConfirmButtons).
 */
public interface DialogCallback {
    void onCancel();

    void onConfirm();
}
