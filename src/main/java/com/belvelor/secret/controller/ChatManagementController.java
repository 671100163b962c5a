/*
 * Sends chat connect and disconnect requests to the chat service and reacts when they succeed.
 * Both requests use a fresh ConnectHandler that reports back to this controller; onSuccess then
 * refreshes premium availability and tells the UI listener. connectWithPremiumFeatures turns
 * display names into filter keys before it calls connect.
 */
package com.belvelor.secret.controller;

import com.belvelor.secret.controller.listeners.ChatManagementUIListener;
import com.belvelor.secret.data.LocationData;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.RChatService;
import com.belvelor.secret.service.RChatServiceProvider;
import com.belvelor.secret.service.handler.chat.ChatManagementListener;
import com.belvelor.secret.service.handler.chat.ConnectHandler;
import com.belvelor.secret.service.request.chat.ConnectRequest;

public class ChatManagementController implements ChatManagementListener {

    private String pendingName = null;
    private String pendingSecret = null;
    public void disconnect() {
        ConnectHandler connectHandler = new ConnectHandler();
        connectHandler.setListener(this);
        chatService.disconnect(HeaderUtil.getHeaders()).enqueue
                (connectHandler.getResponseCallback());
    }

    public void connect(String distance, String gender) {
        ConnectHandler connectHandler = new ConnectHandler();
        connectHandler.setListener(this);

        ConnectRequest connectRequest = new ConnectRequest();
        connectRequest.setDistanceFilter(distance);
        connectRequest.setGenderFilter(gender);
        // Coordinates are read from the shared LocationData at call time, so they are whatever
        // location was stored there last.
        connectRequest.setLat(LocationData.getInstance().getLatitude());
        connectRequest.setLon(LocationData.getInstance().getLongitude());
        chatService.connectRequest(connectRequest, HeaderUtil.getHeaders()).enqueue
                (connectHandler.getResponseCallback());
    }

    RChatService chatService;
    public ChatManagementUIListener uiListener;

    public ChatManagementController() {
        this.chatService = RChatServiceProvider.getService();
    }


    @Override
    public void onSuccess() {

        // This controller is created without a UI listener, so the refresh only updates the shared
        // premium data.
        PremiumServiceController premiumServiceController = new PremiumServiceController();
        premiumServiceController.checkAvailability();


        // A null UI listener is allowed; the success is then not reported.
        if (uiListener != null) {
            uiListener.onChatManagementAction();
        }
    }

    public void connectWithPremiumFeatures(String distanceName, String genderName) {

        // A null name gives a null key, so that filter is sent as null instead of being looked up.
        String genderKey = genderName == null ? null: PremiumFeaturesConfigData.getInstance().findGenderKey(genderName);
        String distanceKey = distanceName == null ? null: PremiumFeaturesConfigData.getInstance().findDistanceKey(distanceName);
        connect(distanceKey, genderKey);
    }

    public void setUiListener(ChatManagementUIListener uiListener) {
        this.uiListener = uiListener;
    }
}
