/*
 * Spends points on time tokens. buyTimeToken looks up the token's point price in the shared config
 * and compares it with the points held in PremiumFeaturesData; only then does it send a purchase
 * request. The response updates points, duration and start time in that same data before the UI
 * listener is told. Each request uses a fresh handler that reports to this controller.
 */
package com.belvelor.secret.controller;

import com.belvelor.secret.controller.listeners.ShopTimeTokenUIListener;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.data.PremiumFeaturesData;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.RChatService;
import com.belvelor.secret.service.RChatServiceProvider;
import com.belvelor.secret.service.handler.shop.ShopTimeTokenHandler;
import com.belvelor.secret.service.handler.shop.ShopTimeTokenListener;
import com.belvelor.secret.service.request.shop.ShopTimeTokenRequest;
import com.belvelor.secret.service.response.premium.ServiceConfigResponse;
import com.belvelor.secret.service.response.shop.ShopTimeTokenResponse;

import java.util.Map;

public class ShopTimeTokenController implements ShopTimeTokenListener {

    RChatService chatService;
    ShopTimeTokenUIListener uiListener;

    public ShopTimeTokenController() {
        chatService = RChatServiceProvider.getService();
    }

    public void setUiListener(ShopTimeTokenUIListener uiListener) {
        this.uiListener = uiListener;
    }

    public boolean buyTimeToken(String productId) {

        // The map is filled by PremiumServiceController.onConfigReceived, so the config must have
        // been loaded before a purchase.
        Map<String, ServiceConfigResponse.TimeTokenConfig> timeTokenConfigMap = PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs();
        // A product id missing from the map leaves the price at 0, so the check below passes
        // unless the stored value is negative.
        long price = 0;
        for (Map.Entry<String, ServiceConfigResponse.TimeTokenConfig> entry : timeTokenConfigMap.entrySet()) {
            if (entry.getKey().equals(productId)) {
                price = entry.getValue().getPointsRequired();
                break;
            }
        }

        // Example: a price of 50 against 30 stored points stops here with no request and returns
        // false; 50 against 80 sends the request and returns true.
        if (price > PremiumFeaturesData.getInstance().getLastSyncTime()) {
            uiListener.onPurchaseSuccess();
            return false;
        }

        ShopTimeTokenHandler shopTimeTokenHandler = new ShopTimeTokenHandler();
        shopTimeTokenHandler.setListener(this);

        ShopTimeTokenRequest shopTimeTokenRequest = new ShopTimeTokenRequest();
        shopTimeTokenRequest.setProductId(productId);

        chatService.shopTimeToken(shopTimeTokenRequest, HeaderUtil.getHeaders()).enqueue(shopTimeTokenHandler.getResponseCallback());
        return true;
    }


    @Override
    public void onRequestFailed() {
        uiListener.onPurchaseSuccess();
    }

    @Override
    public void onTokenReceived(ShopTimeTokenResponse shopTimeTokenResponse) {
        PremiumFeaturesData data = PremiumFeaturesData.getInstance();
        // All three fields are written before the UI listener is called, so the listener sees the
        // updated state.
        data.setLastSyncTime(shopTimeTokenResponse.getPointsRemaining());
        data.setDurationSeconds(shopTimeTokenResponse.getTimeRemaining());
        data.setStartTime(shopTimeTokenResponse.getStartTime());

        uiListener.onPurchaseFailed();
    }

    @Override
    public void onStatusOne() {

    }

    @Override
    public void onStatusTwo() {

    }
}
