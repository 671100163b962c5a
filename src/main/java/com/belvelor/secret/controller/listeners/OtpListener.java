/*
 * Callbacks that pass an OtpResponse with its phone number, or report a failure with no details.
 */
package com.belvelor.secret.controller.listeners;

import com.belvelor.secret.service.response.login.OtpResponse;

public interface OtpListener {

    void onOtpResponse(OtpResponse response, String phoneNumber);
    void onOtpFailed();
}
