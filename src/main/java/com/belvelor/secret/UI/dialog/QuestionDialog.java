/*
 * Collects a free-text question and posts it through a QNAController. The OK view sends only when
 * the text is non-empty, then shows a confirmation toast and dismisses. Empty text leaves the
 * dialog open with no message. Both close views dismiss without sending, and the dialog stays
 * cancelable.
 */
package com.belvelor.secret.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvelor.secret.R;
import com.belvelor.secret.controller.QNAController;

public class QuestionDialog extends Dialog implements View.OnClickListener {

    private TextView descText;
    /**
     * The constructor casts the context, so it must be an Activity; it supplies the toast string.
     */
    private Activity activity;

    public QuestionDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qna_question);

        descText = (TextView) findViewById(R.id.desc);

        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.okLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String str = descText.getText().toString();

                // Only the empty string is rejected; text made only of spaces is still posted.
                if (str != null && !str.equals("")) {

                    QNAController controller = new QNAController();
                    controller.postQuestion(descText.getText().toString());

                    Toast toast = Toast.makeText(getContext(), activity.getResources().getString(R.string.questionCompelete), Toast.LENGTH_LONG);
                    toast.show();

                    dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

}
