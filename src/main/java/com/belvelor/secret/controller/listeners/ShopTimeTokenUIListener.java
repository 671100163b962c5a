/*
 * Callback pair that reports whether a time token purchase succeeded or failed.
 */
package com.belvelor.secret.controller.listeners;

public interface ShopTimeTokenUIListener {
    void onPurchaseSuccess();
    void onPurchaseFailed();
}
