/*
 * Receives the availability body, or onRequestFailed when the status is an error or the call
 * fails.
 */
package com.belvelor.secret.service.handler.premium;

import com.belvelor.secret.service.response.premium.ServiceAvailabilityResponse;

public interface PremiumServiceAvailabilityListener {
    void onAvailabilityReceived(ServiceAvailabilityResponse response);
    void onRequestFailed();
}
