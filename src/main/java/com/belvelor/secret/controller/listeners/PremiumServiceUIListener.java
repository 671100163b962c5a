package com.belvelor.secret.controller.listeners;

/**
 * Callback telling the UI whether a premium service can be used.
 */
public interface PremiumServiceUIListener {

    void onServiceAvailable();

    void onServiceUnavailable();

}
