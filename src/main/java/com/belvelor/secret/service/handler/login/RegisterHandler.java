/*
 * Supplies two Retrofit callbacks for registration and routes their results to a
 * LoginUserListener. The status callback judges success only by the HTTP code. The user callback
 * reads a responseCode field from the body and dispatches on it. Both report transport failures as
 * onError with a null message, and both need setListener to run before the call completes.
 */
package com.belvelor.secret.service.handler.login;

import com.belvelor.secret.service.response.login.RegisterUserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterHandler {
    private LoginUserListener listener;


    /**
     * Used for calls whose result has no body, so only the HTTP status is available to decide the
     * outcome.
     */
    Callback<Void> registerStatusCallback = new Callback<Void>() {
        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
            int responseCode = response.code();
            // 200 reaches the listener as success; 403 and every other status as an error.
            switch (responseCode) {
                case 200:
                    // Passes null because a Void call has no body to hand on.
                    listener.onRegisterSuccess(null);
                    break;
                case 403:
                default:
                    listener.onError(null);
                    break;
            }
        }

        @Override
        public void onFailure(Call<Void> call, Throwable t) {
            // Printed first, then reported to the listener as an error.
            t.printStackTrace();
            listener.onError(null);
        }
    };

    Callback<RegisterUserResponse> registerUserCallback = new Callback<RegisterUserResponse>() {
        @Override
        public void onResponse(Call<RegisterUserResponse> call, Response<RegisterUserResponse> response) {
            // An HTTP error leaves body() null: reported as an error, as a failed call is.
            if (response.body() == null) {
                listener.onError(null);
                return;
            }
            // This is the service's own code inside the body, separate from the HTTP status.
            int responseCode = response.body().getResponseCode();
            // Codes other than 0, 1, 201 and 202, for example 3, fall through and reach no
            // listener method.
            switch (responseCode) {
                case 0:
                    listener.onRegisterSuccess(response.body());
                    break;
                case 1:
                    listener.onUserExists();
                    break;
                case 201:
                case 202:
                    // Only these two codes pass the server's message text on to the listener.
                    listener.onError(response.body().getResponseMessage());
                    break;
            }

        }

        @Override
        public void onFailure(Call<RegisterUserResponse> call, Throwable t) {
            listener.onError(null);
        }
    };

    public RegisterHandler() {
    }

    public Callback<Void> getRegisterStatusCallback() {
        return registerStatusCallback;
    }

    public Callback<RegisterUserResponse> getRegisterUserCallback() {
        return registerUserCallback;
    }

    public void setListener(LoginUserListener listener) {
        this.listener = listener;
    }
}
