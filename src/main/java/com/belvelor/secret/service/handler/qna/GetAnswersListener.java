/*
 * Receives the answers body, or onRequestFailed when the status is an error or the call fails.
 */
package com.belvelor.secret.service.handler.qna;

import com.belvelor.secret.service.response.qna.AnswersResponse;

public interface GetAnswersListener {
    void onAnswersReceived(AnswersResponse response);
    void onRequestFailed();
}
