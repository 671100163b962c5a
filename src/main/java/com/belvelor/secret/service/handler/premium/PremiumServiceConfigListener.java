/*
 * Receives the config body, or onConfigRequestFailed when the status is an error or the call
 * fails.
 */
package com.belvelor.secret.service.handler.premium;

import com.belvelor.secret.service.response.premium.ServiceConfigResponse;

public interface PremiumServiceConfigListener {
    void onConfigReceived(ServiceConfigResponse response);
    void onConfigRequestFailed();
}
