package com.belvelor.secret.billing;

import com.android.billingclient.api.Purchase;

/**
 * Called once for each purchase in a successful update or query.
 */
public interface PurchaseListener {
    /**
     * When the purchase is successful
     */
    void onPurchased(Purchase purchase);
}
