package com.belvelor.secret.billing;

/**
 * Implemented by screens that redraw the shop once a purchase is consumed.
 */
public interface BillingUIListener {

    /**
     * When the shop needs to be refreshed
     */
    void onRefresh();

}
