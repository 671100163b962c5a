/*
 * Single callback that hands the loaded AnswersResponse to its implementer.
 */
package com.belvelor.secret.controller.listeners;

import com.belvelor.secret.service.response.qna.AnswersResponse;

public interface QNAUIListener {

    void onAnswersLoaded(AnswersResponse response);

}
