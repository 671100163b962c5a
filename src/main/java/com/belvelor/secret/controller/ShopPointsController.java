/*
 * Turns Play purchases into points on the chat server. purchaseProduct starts a purchase through
 * the shared BillingManager, and each completed purchase comes back to onPurchased, which sends
 * its details to the server. onPointsReceived stores the new points total and consumes the
 * purchase, and onConsumed then asks the UI to refresh. Because consuming happens only after the
 * server replies, a purchase the server never confirmed stays unconsumed and is reported again
 * when BillingManager queries owned purchases.
 */
package com.belvelor.secret.controller;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.belvelor.secret.billing.BillingManager;
import com.belvelor.secret.billing.BillingUIListener;
import com.belvelor.secret.billing.ConsumeListener;
import com.belvelor.secret.billing.PurchaseListener;
import com.belvelor.secret.data.PremiumFeaturesData;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.RChatService;
import com.belvelor.secret.service.RChatServiceProvider;
import com.belvelor.secret.service.handler.shop.ShopPointsHandler;
import com.belvelor.secret.service.handler.shop.ShopPointsListener;
import com.belvelor.secret.service.request.shop.ShopPointsRequest;
import com.belvelor.secret.service.response.shop.ShopPointsResponse;

public class ShopPointsController implements PurchaseListener, ShopPointsListener, ConsumeListener {
    RChatService chatService;
    BillingUIListener uiListener;
    BillingManager billingManager;


    public ShopPointsController(Context context) {
        // BillingManager keeps one purchase listener and one consume listener, so the most
        // recently constructed controller receives all billing callbacks.
        this.billingManager = BillingManager.getInstance();
        this.billingManager.setPurchaseListener(this);
        this.billingManager.setConsumeListener(this);

        this.chatService = RChatServiceProvider.getService();
    }

    public Boolean purchaseProduct(String productId, Activity activity) {
        // launchPurchase always returns 0, so this returns true unless an exception is thrown; the
        // real outcome arrives later through onPurchased.
        if (billingManager.launchPurchase(productId, activity) != 0) {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestFailed() {

    }

    @Override
    public void onStatusOne() {

    }

    @Override
    public void onPointsReceived(ShopPointsResponse shopPointsResponse) {
        PremiumFeaturesData data = PremiumFeaturesData.getInstance();
        // The server's remaining points are stored through setLastSyncTime, the value that
        // ShopTimeTokenController compares prices against.
        data.setLastSyncTime(shopPointsResponse.getRemainingPoints());
        billingManager.consumePurchase(shopPointsResponse.getPurchaseToken());
    }

    @Override
    public void onStatusThree() {

    }

    public void setUiListener(BillingUIListener uiListener) {
        this.uiListener = uiListener;
    }


    @Override
    public void onPurchased(Purchase purchase) {

        ShopPointsHandler shopPointsHandler = new ShopPointsHandler();
        shopPointsHandler.setListener(this);

        ShopPointsRequest shopPointsRequest = new ShopPointsRequest();
        shopPointsRequest.setOrderId(purchase.getOrderId());
        //TODO quick fix. Assumption: list has only one element
        shopPointsRequest.setProductId(purchase.getSkus().get(0));
        shopPointsRequest.setPurchaseTime(purchase.getPurchaseTime());
        shopPointsRequest.setSignature(purchase.getSignature());
        shopPointsRequest.setPurchaseToken(purchase.getPurchaseToken());
        // The raw purchase JSON and signature are sent together with the token, order id, product
        // id and purchase time.
        shopPointsRequest.setPurchaseData(purchase.getOriginalJson());

        chatService.shopPoints(shopPointsRequest, HeaderUtil.getHeaders()).enqueue(shopPointsHandler.getResponseCallback());
    }

    @Override
    public void onConsumed(String purchaseToken) {
        uiListener.onRefresh();
    }
}
