/*
 * Callback contract that a chat connect handler notifies once a response arrives.
 */
package com.belvelor.secret.service.handler.chat;

public interface ChatManagementListener {
    void onSuccess();
}
