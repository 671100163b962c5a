package com.belvelor.secret.billing;

/**
 * Called only after a consume result with response code 0.
 */
public interface ConsumeListener {
    /**
     * When the purchase is successfully consumed
     */
    void onConsumed(String purchaseToken);
}
