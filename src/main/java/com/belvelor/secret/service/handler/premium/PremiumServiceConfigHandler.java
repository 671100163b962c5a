package com.belvelor.secret.service.handler.premium;

import com.belvelor.secret.service.response.premium.ServiceConfigResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes the config response body to its listener without checking the status.
 */
public class PremiumServiceConfigHandler {
    PremiumServiceConfigListener listener;

    Callback<ServiceConfigResponse> responseCallback = new Callback<ServiceConfigResponse>() {
        @Override
        public void onResponse(Call<ServiceConfigResponse> call, Response<ServiceConfigResponse> response) {
            // Receives null when the server answers with an error status.
            listener.onConfigReceived(response.body());
        }

        @Override
        public void onFailure(Call<ServiceConfigResponse> call, Throwable t) {
            listener.onConfigRequestFailed();
        }
    };

    public PremiumServiceConfigHandler() {
    }

    public Callback<ServiceConfigResponse> getResponseCallback() {
        return responseCallback;
    }

    public void setListener(PremiumServiceConfigListener listener) {
        this.listener = listener;
    }
}
