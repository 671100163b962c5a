/*
 * Shows a popup listing the user's support questions and the replies to them. show inflates and
 * displays the popup, wires the close button, and only then starts the load, so the text view
 * exists before any result is set. loadAnswers registers this object as the listener of a new
 * QNAController, and onAnswersLoaded is the callback that formats every question and reply into
 * one string for the text view.
 */
package com.belvelor.secret.UI;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvelor.secret.R;
import com.belvelor.secret.controller.QNAController;
import com.belvelor.secret.controller.listeners.QNAUIListener;
import com.belvelor.secret.service.response.qna.AnswersResponse;

public class AnswersPopupUI implements QNAUIListener {

    private Activity activity;
    private PopupWindow popupWindow;
    private View popupView;
    private Button closeButton;
    private TextView answersTextView;
    /**
     * Lets the close button's anonymous listener reach this popup's window.
     */
    private AnswersPopupUI selfRef;

    public AnswersPopupUI(Activity activity) {
        this.activity = activity;
        this.selfRef = this;
    }

    private void loadAnswers() {
        answersTextView = (TextView) popupView.findViewById(R.id.answers_text_view);

        QNAController qnaController = new QNAController();
        qnaController.setUiListener(this);
        qnaController.loadAnswers();
    }

    @Override
    public void onAnswersLoaded(AnswersResponse answersResponse) {
        // A null list leaves the text view as inflated; an empty list sets it to an empty string.
        if( answersResponse.getQuestionAnswers() != null ) {
            String answers = "";
            for( AnswersResponse.QuestionAnswer qna : answersResponse.getQuestionAnswers() ) {
                answers += "Your Query: " + qna.getQuestion() + "\n";
                if( qna.getAnswer() != null ) {
                    // Answered entries end with three newlines to space them apart, e.g. "Your
                    // Query: Hi\nCustomer Support: Hello\n\n\n".
                    answers += "Customer Support: " + qna.getAnswer() + "\n\n\n";
                } else {
                    answers += "Customer Support: We will revert shortly";
                }
            }

            answersTextView.setText(answers);
        }
    }

    public void show() {
        // With a non-null root, inflate attaches the layout to that root and returns the root; if
        // the activity has no answer_popup view, the root is null and the inflated layout itself
        // is returned.
        LinearLayout mainLayout = (LinearLayout) activity.findViewById(R.id.answer_popup);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.support_answers, mainLayout);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // The constructor's last argument makes the window focusable; it is shown centred and
        // moved 50 px down.
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 50);

        closeButton = (Button) popupView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfRef.popupWindow.dismiss();
            }
        });

        loadAnswers();
    }
}
