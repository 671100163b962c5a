/*
 * Carries one question string, which Gson writes under the JSON key "question".
 */
package com.belvelor.secret.service.request.qna;

import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Data
public class QuestionRequest {

    @SerializedName("question")
    private String question;
}
