package com.eltetec.offerwall.ui.common.impl;

/**
 * Callbacks of the offerwall screen to its host: close, a user action in the list, and a refused
 * consent.
 */
public interface EltetecCloseImpl {
    void onClose();

    void onAction();

    void onPermissionDenied();
}
