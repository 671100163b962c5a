/*
 * Wraps one shared Google Play BillingClient for one-time in-app products and passes its callbacks
 * to app listeners. connect must run first, because it builds the client that every other method
 * uses and registers this object as the purchase listener. A purchase goes through launchPurchase,
 * then an asynchronous product lookup, then launchPurchaseFlow. Results arrive in
 * onPurchasesUpdated, which hands each purchase to the PurchaseListener. consumePurchase sends a
 * token for consumption, and onConsumeResponse passes successful tokens to the ConsumeListener;
 * each listener is a single slot that its setter replaces.
 */
package com.belvelor.secret.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, ConsumeResponseListener {

    private BillingClient billingClient;
    private static BillingManager instance = null;
    private PurchaseListener purchaseListener;
    private ConsumeListener consumeListener;
    private Boolean connected = false;


    /**
     * Creates the one shared instance on first use; the second null check inside the lock stops
     * two threads that both saw null from each creating an instance.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Launches the purchase process
     * @param sku
     * @param activity
     * @return always 0
     */
    public int launchPurchase(String sku, Activity activity) {
        // Asks Play for purchases already owned before starting a new one; any it returns go
        // through onPurchasesUpdated to the purchase listener, so earlier purchases that were not
        // consumed are reported again.
        queryPurchases();
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams params =
                SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType("inapp")
                        .build();
        // The lookup is asynchronous, so the purchase window opens from this callback after the
        // method has already returned 0; a failed lookup only shows as a window that never opens.
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            launchPurchaseFlow(activity, billingResult, skuDetailsList);
        });
        return 0;
    }

    /**
     * Rendering the purchase Window.
     *
     * @param activity
     * @param billingResult
     * @param skuDetailsList
     */
    private void launchPurchaseFlow(Activity activity, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // response code 0 means OK
        if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
            // Only the first details entry is used, which matches the single product id requested
            // in launchPurchase.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList.get(0))
                    .build();

            // Launch the billing flow
            billingClient.launchBillingFlow(activity, flowParams);
        }
    }

    /**
     * Listens to the completed purchase result
     *
     * @param billingResult
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // New purchases and the results of queryPurchases both arrive here; on response code 0
        // with a non-null list, each purchase is handed to the purchase listener in turn.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                purchaseListener.onPurchased(purchase);
            }
        } else {
            billingResult.getResponseCode();
        }
    }

    /**
     * Listens for purchase consuming
     *
     * @param billingResult
     * @param purchaseToken
     */
    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        //verify if purchase was a success and consume
        if (billingResult.getResponseCode() == 0) {
            consumeListener.onConsumed(purchaseToken);
        }
    }

    /**
     * Consume a purchase via token
     * @param purchaseToken
     */
    public Boolean consumePurchase(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        // Passing this as the listener sends the result to onConsumeResponse; the returned true
        // only means the request was queued.
        billingClient.consumeAsync(consumeParams, this);
        return true;
    }

    /**
     * This connects the Manager to Google Play Billing
     * @param context
     * @return BillingManager
     */
    public static BillingManager connect(Context context) {
        BillingManager bm = getInstance();
        // Each call builds a new client and replaces the previous one on the shared instance, with
        // this manager set as its purchase listener.
        bm.billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(bm)
                .build();
        bm.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    // Set on the shared instance from the setup callback, some time after connect
                    // has returned; a later disconnect clears it again.
                    getInstance().connected = true;
                };
            }

            @Override
            public void onBillingServiceDisconnected() {
                getInstance().connected = false;
            }
        });

        return bm;
    }

    /**
     * Queries Google Play for Purchases
     */
    public void queryPurchases() {
        // Reuses onPurchasesUpdated as the handler, so owned purchases are treated exactly like
        // newly completed ones.
        billingClient.queryPurchasesAsync(
                "inapp",
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        BillingManager.this.onPurchasesUpdated(billingResult, purchases);
                    }
                }
        );
    }

    public void setPurchaseListener(PurchaseListener pl) {
        this.purchaseListener = pl;
    }

    public void setConsumeListener(ConsumeListener cl) {
        this.consumeListener = cl;
    }
}
