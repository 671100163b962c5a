/*
 * Reports whether posting a question got a 2xx status or failed.
 */
package com.belvelor.secret.service.handler.qna;

public interface PostQuestionListener {
    void onQuestionPosted();
    void onQuestionPostFailed();
}
