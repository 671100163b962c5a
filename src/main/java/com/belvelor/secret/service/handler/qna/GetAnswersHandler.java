package com.belvelor.secret.service.handler.qna;

import com.belvelor.secret.service.response.qna.AnswersResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes the answers body to its listener; an error status is a failed request.
 */
public class GetAnswersHandler {
    private GetAnswersListener listener;

    Callback<AnswersResponse> responseCallback = new Callback<AnswersResponse>() {
        @Override
        public void onResponse(Call<AnswersResponse> call, Response<AnswersResponse> response) {
            // Null body on an error status: reported as a failure, as a failed call is.
            if (response.body() == null) {
                listener.onRequestFailed();
                return;
            }
            listener.onAnswersReceived(response.body());
        }

        @Override
        public void onFailure(Call<AnswersResponse> call, Throwable t) {
            listener.onRequestFailed();
        }
    };

    public GetAnswersHandler() {
    }

    public Callback<AnswersResponse> getResponseCallback() {
        return responseCallback;
    }

    public void setListener(GetAnswersListener listener) {
        this.listener = listener;
    }
}
