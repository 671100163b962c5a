package com.belvelor.secret.controller.listeners;

/**
 * Callbacks telling the UI that the premium availability or the premium config has been stored.
 */
public interface PremiumServiceUIListener {

    void onAvailabilityLoaded();

    void onConfigLoaded();

}
