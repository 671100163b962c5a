/*
 * Gson-mapped, read-only list of question and answer entries, each holding the question text, the
 * answer text and a last-update time as a long. Lombok adds getters, equals, hashCode and
 * toString, and no setters.
 */
package com.belvelor.secret.service.response.qna;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class AnswersResponse {

    /**
     * The JSON key is the singular questionAnswer; a reply without that key leaves the list null.
     */
    @SerializedName("questionAnswer")
    private List<QuestionAnswer> questionAnswers;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class QuestionAnswer{
        @SerializedName("question")
        private String question;
        @SerializedName("answer")
        private String answer;
        @SerializedName("lastUpdateTime")
        private long lastUpdateTime;
    }

}
