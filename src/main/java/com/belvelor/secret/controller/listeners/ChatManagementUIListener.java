/*
 * Callback interface with one no-argument method that signals a chat management action.
 */
package com.belvelor.secret.controller.listeners;

public interface ChatManagementUIListener {

    void onChatManagementAction();
}
