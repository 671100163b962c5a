/*
 * Loads premium feature state from the chat service into two shared singletons and can send a
 * confirm-distance request. checkAvailability fills PremiumFeaturesData through
 * onAvailabilityReceived, and loadConfig fills PremiumFeaturesConfigData through onConfigReceived;
 * each request gets a fresh handler with this controller as its listener. Other controllers create
 * instances without a UI listener just to refresh those singletons, while a screen can set a
 * listener to learn when loading has finished. Failed requests leave both singletons unchanged and
 * notify no one.
 */
package com.belvelor.secret.controller;

import com.belvelor.secret.controller.listeners.PremiumServiceUIListener;
import com.belvelor.secret.data.LocationData;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.data.PremiumFeaturesData;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.RChatService;
import com.belvelor.secret.service.RChatServiceProvider;
import com.belvelor.secret.service.handler.premium.ConfirmDistanceHandler;
import com.belvelor.secret.service.handler.premium.ConfirmDistanceListener;
import com.belvelor.secret.service.handler.premium.PremiumServiceAvailabilityHandler;
import com.belvelor.secret.service.handler.premium.PremiumServiceAvailabilityListener;
import com.belvelor.secret.service.handler.premium.PremiumServiceConfigHandler;
import com.belvelor.secret.service.handler.premium.PremiumServiceConfigListener;
import com.belvelor.secret.service.request.shop.ConfirmDistanceRequest;
import com.belvelor.secret.service.response.premium.ServiceAvailabilityResponse;
import com.belvelor.secret.service.response.premium.ServiceConfigResponse;

public class PremiumServiceController implements PremiumServiceConfigListener, PremiumServiceAvailabilityListener, ConfirmDistanceListener {

    RChatService chatService;
    PremiumServiceUIListener uiListener;

    public PremiumServiceController() {
        chatService = RChatServiceProvider.getService();
    }

    public void checkAvailability() {
        PremiumServiceAvailabilityHandler premiumServiceAvailabilityHandler = new PremiumServiceAvailabilityHandler();
        premiumServiceAvailabilityHandler.setListener(this);

        chatService.getPremiumAvailability(HeaderUtil.getHeaders()).enqueue(premiumServiceAvailabilityHandler.getResponseCallback());
    }

    public void loadConfig() {
        PremiumServiceConfigHandler premiumServiceConfigHandler = new PremiumServiceConfigHandler();
        premiumServiceConfigHandler.setListener(this);

        chatService.getPremiumConfig(HeaderUtil.getHeaders()).enqueue(premiumServiceConfigHandler.getResponseCallback());
    }

    @Override
    public void onAvailabilityReceived(ServiceAvailabilityResponse serviceAvailabilityResponse) {
        PremiumFeaturesData data = PremiumFeaturesData.getInstance();
        // The remaining-points value from the response is stored through setLastSyncTime, the same
        // field that the shop controllers write and read.
        data.setLastSyncTime(serviceAvailabilityResponse.getRemainingPoints());
        data.setStartTime(serviceAvailabilityResponse.getStartTime());
        data.setDurationSeconds(serviceAvailabilityResponse.getTimeRemaining());

        // The UI is told only after the singleton is updated, so a listener reading it sees the
        // new values.
        if (uiListener != null) {
            uiListener.onAvailabilityLoaded();
        }
    }

    @Override
    public void onConfigReceived(ServiceConfigResponse serviceConfigResponse) {
        PremiumFeaturesConfigData data = PremiumFeaturesConfigData.getInstance();
        // Points and time-token configs are stored in the response's sorted form, while gender,
        // distance and confirm-distance configs are stored as given.
        data.setPointsConfigs(serviceConfigResponse.getSortedPointsConfig());
        data.setConfirmDistanceConfig(serviceConfigResponse.getConfirmDistanceConfig());
        data.setGenderConfigs(serviceConfigResponse.getGenderConfig());
        data.setDistanceConfigs(serviceConfigResponse.getDistanceConfig());
        data.setTimeTokenConfigs(serviceConfigResponse.getSortedTimeTokenConfig());
        if (uiListener != null) {
            uiListener.onConfigLoaded();
        }
    }

    public void setUiListener(PremiumServiceUIListener uiListener) {
        this.uiListener = uiListener;
    }

    public void confirmDistance(Double lat, Double lon) {
        ConfirmDistanceHandler confirmDistanceHandler = new ConfirmDistanceHandler();
        confirmDistanceHandler.setListener(this);

        ConfirmDistanceRequest confirmDistanceRequest = new ConfirmDistanceRequest();
        // Coordinates and product id come from shared singletons, so loadConfig must have stored a
        // confirm-distance config before this is called.
        confirmDistanceRequest.setLat(LocationData.getInstance().getLatitude());
        confirmDistanceRequest.setLon(LocationData.getInstance().getLongitude());
        confirmDistanceRequest.setProductId(PremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getProductId());

        chatService.confirmDistance(confirmDistanceRequest, HeaderUtil.getHeaders())
                .enqueue(confirmDistanceHandler.getResponseCallback());
    }

    /**
     * Request failures reported here are ignored: no data changes and the UI listener is not
     * called.
     */
    @Override
    public void onRequestFailed() {

    }

    @Override
    public void onConfigRequestFailed() {

    }
}
