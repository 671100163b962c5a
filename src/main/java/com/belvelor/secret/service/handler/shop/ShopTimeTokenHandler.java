/*
 * Turns the result of a shop time token request into ShopTimeTokenListener calls by reading a
 * responseCode field from the body. A missing body and a transport failure both go to
 * onRequestFailed. Code 0 delivers the body, and codes 1 and 2 each map to their own callback.
 */
package com.belvelor.secret.service.handler.shop;

import com.belvelor.secret.service.response.shop.ShopTimeTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopTimeTokenHandler {
    private ShopTimeTokenListener listener;

    /**
     * Private, so callers reach it only through getResponseCallback.
     */
    private Callback<ShopTimeTokenResponse> responseCallback = new Callback<ShopTimeTokenResponse>() {
        @Override
        public void onFailure(Call<ShopTimeTokenResponse> call, Throwable t) {
            // Every branch here uses the listener, so setListener must run before the call
            // completes.
            listener.onRequestFailed();
        }

        @Override
        public void onResponse(Call<ShopTimeTokenResponse> call, Response<ShopTimeTokenResponse> response) {
            // An HTTP error leaves body() null: reported as a failed request.
            if (response.body() == null) {
                listener.onRequestFailed();
                return;
            }
            int responseCode = response.body().getResponseCode();

            // Codes other than 0, 1 and 2, for example 3, reach no listener method.
            switch (responseCode) {
                case 0:
                    listener.onTokenReceived(response.body());
                    break;
                case 1:
                    listener.onStatusOne();
                    break;
                case 2:
                    listener.onStatusTwo();
                    break;
            }
        }
    };

    public ShopTimeTokenHandler() {
    }

    public Callback<ShopTimeTokenResponse> getResponseCallback() {
        return responseCallback;
    }

    public void setListener(ShopTimeTokenListener listener) {
        this.listener = listener;
    }
}
