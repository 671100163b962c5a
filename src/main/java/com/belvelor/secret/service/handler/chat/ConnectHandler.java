/*
 * Holds one Retrofit callback for a chat connect request and forwards every received response to
 * the listener given through setListener, whatever its HTTP status. The listener must be set
 * before the response comes back.
 */
package com.belvelor.secret.service.handler.chat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectHandler {
    ChatManagementListener listener;

    Callback responseCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Runs for error statuses as well as 2xx, because the status is never checked.
            listener.onSuccess();
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A transport failure is only printed to the error stream, and the listener is not
            // told.
            t.printStackTrace();
        }
    };

    public ConnectHandler() {
    }

    public Callback getResponseCallback() {
        return responseCallback;
    }

    public void setListener(ChatManagementListener listener) {
        this.listener = listener;
    }
}
