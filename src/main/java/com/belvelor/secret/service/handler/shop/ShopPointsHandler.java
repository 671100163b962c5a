/*
 * Turns the result of a shop points request into ShopPointsListener calls by reading a
 * responseCode field from the body. A missing body or a failed call goes to onRequestFailed. Code
 * 0 delivers the body, and codes 1 and 3 each map to their own callback.
 */
package com.belvelor.secret.service.handler.shop;

import com.belvelor.secret.service.response.shop.ShopPointsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopPointsHandler {
    private ShopPointsListener listener;

    Callback<ShopPointsResponse> responseCallback = new Callback<ShopPointsResponse>() {
        @Override
        public void onResponse(Call<ShopPointsResponse> call, Response<ShopPointsResponse> response) {
            // An HTTP error leaves body() null: reported as a failed request.
            if (response.body() == null) {
                listener.onRequestFailed();
                return;
            }
            // The body was checked for null above, so reading it again here is safe.
            int responseCode = response.body().getResponseCode();

            // Any other code, for example 2, reaches no listener method.
            switch (responseCode) {
                case 0:
                    listener.onPointsReceived(response.body());
                    break;
                case 1:
                    listener.onStatusOne();
                    break;
                case 3:
                    listener.onStatusThree();
                    break;
            }
        }

        @Override
        public void onFailure(Call<ShopPointsResponse> call, Throwable t) {
            // Needs setListener to have run first, as does every branch above.
            listener.onRequestFailed();
        }
    };

    public ShopPointsHandler() {
    }

    public Callback<ShopPointsResponse> getResponseCallback() {
        return responseCallback;
    }

    public void setListener(ShopPointsListener listener) {
        this.listener = listener;
    }
}
