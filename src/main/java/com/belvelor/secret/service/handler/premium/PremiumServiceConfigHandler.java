package com.belvelor.secret.service.handler.premium;

import com.belvelor.secret.service.response.premium.ServiceConfigResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes the config response body to its listener; an error status is a failed request.
 */
public class PremiumServiceConfigHandler {
    PremiumServiceConfigListener listener;

    Callback<ServiceConfigResponse> responseCallback = new Callback<ServiceConfigResponse>() {
        @Override
        public void onResponse(Call<ServiceConfigResponse> call, Response<ServiceConfigResponse> response) {
            // An error status leaves body() null: reported as a failure, as a failed call is.
            if (response.body() == null) {
                listener.onConfigRequestFailed();
                return;
            }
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
