/*
 * Turns the result of a Retrofit OTP request into listener calls. A 2xx body reaches
 * onOtpResponse, while an error status or a transport failure reaches onOtpFailed. The listener
 * must be set through setListener before the request completes.
 */
package com.belvelor.secret.service.handler.login;

import com.belvelor.secret.controller.listeners.OtpListener;
import com.belvelor.secret.service.response.login.OtpResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpHandler {
    private OtpListener listener;

    Callback<OtpResponse> responseCallback = new Callback<OtpResponse>() {
        @Override
        public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
            // Guards against a null response object, in which case nothing is reported.
            if (response == null)
                return;
            if (response.isSuccessful()) {
                // A 2xx response without a body reaches no listener method, and the second
                // argument passed on is always null.
                if (response.body() != null)
                    listener.onOtpResponse(response.body(), null);
            } else if (response.errorBody() != null) {
                // A non-2xx status carries an error body instead.
                listener.onOtpFailed();
            }
        }

        @Override
        public void onFailure(Call<OtpResponse> call, Throwable t) {
            listener.onOtpFailed();
        }
    };

    public OtpHandler() {
    }

    public Callback<OtpResponse> getResponseCallback() {
        return responseCallback;
    }

    public void setListener(OtpListener listener) {
        this.listener = listener;
    }
}
