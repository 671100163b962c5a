/*
 * Wraps an untyped Retrofit callback for posting a question and reduces its result to posted or
 * failed on the listener. The response body is never read. The listener must be set before the
 * call completes.
 */
package com.belvelor.secret.service.handler.qna;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendQuestionHandler {
    PostQuestionListener listener;

    Callback responseCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
            // Only a 2xx status counts as posted; an error status is a failed post.
            if (response.isSuccessful()) {
                listener.onQuestionPosted();
            } else {
                listener.onQuestionPostFailed();
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // A transport failure is reported in the same way as an error status.
            listener.onQuestionPostFailed();
        }
    };

    public SendQuestionHandler() {
    }

    public Callback getResponseCallback() {
        return responseCallback;
    }

    public void setListener(PostQuestionListener listener) {
        this.listener = listener;
    }
}
