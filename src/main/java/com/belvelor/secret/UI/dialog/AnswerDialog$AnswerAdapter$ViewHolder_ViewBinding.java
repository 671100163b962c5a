/*
 * Binds the five views of an answer row onto the fields of AnswerDialog's row ViewHolder, looking
 * each one up by id in the source view. Utils.findRequiredViewAsType throws if a view is missing
 * or has another type. unbind nulls those fields and drops the target.
 */
package com.belvelor.secret.UI.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvelor.secret.R;

public class AnswerDialog$AnswerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AnswerDialog.AnswerAdapter.ViewHolder target;

  public AnswerDialog$AnswerAdapter$ViewHolder_ViewBinding(AnswerDialog.AnswerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.questionLayout = Utils.findRequiredViewAsType(source, R.id.questionLayout, "field 'questionLayout'", LinearLayout.class);
    target.questionText = Utils.findRequiredViewAsType(source, R.id.questionText, "field 'questionText'", TextView.class);
    target.answerLayout = Utils.findRequiredViewAsType(source, R.id.answerLayout, "field 'answerLayout'", LinearLayout.class);
    target.questionBgLayout = Utils.findRequiredViewAsType(source, R.id.questionBgLayout, "field 'questionBgLayout'", LinearLayout.class);
    target.answerText = Utils.findRequiredViewAsType(source, R.id.answerText, "field 'answerText'", TextView.class);
  }

  @Override
  public void unbind() {
    AnswerDialog.AnswerAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionLayout = null;
    target.questionText = null;
    target.answerLayout = null;
    target.questionBgLayout = null;
    target.answerText = null;
  }
}
