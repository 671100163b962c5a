package com.belvelor.secret.service.handler.premium;

import com.belvelor.secret.service.response.premium.ServiceAvailabilityResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes the availability response body to its listener; an error status is a failed request.
 */
public class PremiumServiceAvailabilityHandler {
    PremiumServiceAvailabilityListener listener;

    Callback<ServiceAvailabilityResponse> responseCallback = new Callback<ServiceAvailabilityResponse>() {
        @Override
        public void onResponse(Call<ServiceAvailabilityResponse> call, Response<ServiceAvailabilityResponse> response) {
            // On an HTTP error body() is null: reported as a failure, as a failed call is.
            if (response.body() == null) {
                listener.onRequestFailed();
                return;
            }
            listener.onAvailabilityReceived(response.body());
        }

        @Override
        public void onFailure(Call<ServiceAvailabilityResponse> call, Throwable t) {
            listener.onRequestFailed();
        }
    };

    public PremiumServiceAvailabilityHandler() {
    }

    public Callback<ServiceAvailabilityResponse> getResponseCallback() {
        return responseCallback;
    }

    public void setListener(PremiumServiceAvailabilityListener listener) {
        this.listener = listener;
    }
}
