package com.eltetec.offerwall.core;

/**
 * Answer of the consent dialog (ConfirmFlow).
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
