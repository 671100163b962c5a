/*
 * Holds a Retrofit callback for a distance confirmation request. A response of any status is
 * accepted and nothing further is done with it. A transport failure is printed to the error
 * stream.
 */
package com.belvelor.secret.service.handler.premium;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfirmDistanceHandler {
    ConfirmDistanceListener listener;

    Callback<Object> responseCallback = new Callback<Object>() {
        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {

        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            // The stored listener is not involved on this path.
            t.printStackTrace();
        }
    };

    public ConfirmDistanceHandler() {
    }

    public Callback<Object> getResponseCallback() {
        return responseCallback;
    }

    public void setListener(ConfirmDistanceListener listener) {
        this.listener = listener;
    }
}
