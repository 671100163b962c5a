/*
 * Callback pair for a login outcome: success with no data, or an error with a reason.
 */
package com.belvelor.secret.controller.listeners;

public interface LoginListener {
    void onLoginSuccess();
    void onLoginError(String reason);
}
