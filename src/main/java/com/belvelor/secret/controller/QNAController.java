/*
 * Posts user questions and loads answers through the chat service. Each call creates its own
 * handler with this controller as its listener. Only loaded answers reach the UI listener, while
 * posting outcomes and request failures are accepted and ignored.
 */
package com.belvelor.secret.controller;

import com.belvelor.secret.controller.listeners.QNAUIListener;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.RChatService;
import com.belvelor.secret.service.RChatServiceProvider;
import com.belvelor.secret.service.handler.qna.GetAnswersHandler;
import com.belvelor.secret.service.handler.qna.GetAnswersListener;
import com.belvelor.secret.service.handler.qna.PostQuestionListener;
import com.belvelor.secret.service.handler.qna.SendQuestionHandler;
import com.belvelor.secret.service.request.qna.QuestionRequest;
import com.belvelor.secret.service.response.qna.AnswersResponse;

public class QNAController implements PostQuestionListener, GetAnswersListener {

    QNAUIListener uiListener;
    RChatService chatService;

    public QNAController() {
        chatService = RChatServiceProvider.getService();
    }

    public void postQuestion(String question) {
        SendQuestionHandler sendQuestionHandler = new SendQuestionHandler();
        sendQuestionHandler.setListener(this);

        QuestionRequest questionRequest = new QuestionRequest();
        questionRequest.setQuestion(question);

        chatService.postQuestion(questionRequest, HeaderUtil.getHeaders()).enqueue(sendQuestionHandler.getResponseCallback());
    }

    public void loadAnswers() {
        GetAnswersHandler getAnswersHandler = new GetAnswersHandler();
        getAnswersHandler.setListener(this);

        // The answers request carries only the shared headers and no body.
        chatService.getAnswers(HeaderUtil.getHeaders()).enqueue(getAnswersHandler.getResponseCallback());
    }

    @Override
    public void onRequestFailed() {

    }

    public void setUiListener(QNAUIListener uiListener) {
        this.uiListener = uiListener;
    }

    /**
     * Nothing is reported for a posted or failed question, so the UI gets no signal from
     * postQuestion.
     */
    @Override
    public void onQuestionPosted() {

    }

    @Override
    public void onQuestionPostFailed() {

    }

    @Override
    public void onAnswersReceived(AnswersResponse answersResponse) {
        // The response object is passed on unchanged; with no UI listener set, it is dropped.
        if (uiListener != null) {
            uiListener.onAnswersLoaded(answersResponse);
        }
    }
}
