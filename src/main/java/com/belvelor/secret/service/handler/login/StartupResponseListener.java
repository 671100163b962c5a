package com.belvelor.secret.service.handler.login;

/**
 * Startup outcome; failure means the request did not complete or was answered with an error status.
 */
public interface StartupResponseListener {
    void onStartupSuccess();
    void onStartupFailure();
}
