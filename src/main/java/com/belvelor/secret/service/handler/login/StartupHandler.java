package com.belvelor.secret.service.handler.login;

import com.belvelor.secret.service.response.login.StartupResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forwards the startup call's outcome to a StartupResponseListener.
 */
public class StartupHandler {
    private StartupResponseListener listener;

    Callback<StartupResponse> responseCallback = new Callback<StartupResponse>() {
        @Override
        public void onResponse(Call<StartupResponse> call, Response<StartupResponse> response) {
            // An HTTP error leaves body() null: reported as a failure, as a failed call is.
            if (response.body() == null) {
                listener.onStartupFailure();
                return;
            }
            // The returned connection details are read and discarded; only success is signalled.
            response.body().getConnectionDetails();
            // Success is reported for any status that yields a body.
            listener.onStartupSuccess();
        }

        @Override
        public void onFailure(Call<StartupResponse> call, Throwable t) {
            listener.onStartupFailure();
        }
    };

    public StartupHandler() {
    }

    public Callback<StartupResponse> getResponseCallback() {
        return responseCallback;
    }

    public void setListener(StartupResponseListener listener) {
        this.listener = listener;
    }
}
