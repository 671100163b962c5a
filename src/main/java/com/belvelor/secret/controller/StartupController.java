/*
 * Sends the app start request with the shared headers and hands its result to the menu screen
 * through a StartupHandler.
 */
package com.belvelor.secret.controller;

import android.content.Context;

import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.RChatService;
import com.belvelor.secret.service.RChatServiceProvider;
import com.belvelor.secret.service.handler.login.StartupHandler;

public class StartupController {

    RChatService chatService;
    Context context;

    public StartupController(Context context) {
        this.chatService = RChatServiceProvider.getService();
        this.context = context;
    }

    public boolean start() {
        StartupHandler startupHandler = new StartupHandler();
        // The context must be a MenuActivity because it is cast to serve as the handler's
        // listener; true is returned at once, before any response.
        startupHandler.setListener((MenuActivity) context);
        chatService.startApp(HeaderUtil.getHeaders()).enqueue
                (startupHandler.getResponseCallback());
        return true;
    }
}
