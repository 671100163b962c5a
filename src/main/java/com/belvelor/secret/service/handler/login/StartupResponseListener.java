package com.belvelor.secret.service.handler.login;

/**
 * Startup outcome; failure means the request itself did not complete.
 */
public interface StartupResponseListener {
    void onStartupSuccess();
    void onStartupFailure();
}
