/*
 * Shows a dialog listing questions, in which tapping an answered question expands or collapses its
 * answer. onCreate inflates the layout, wires both close controls to dismiss and asks a
 * QNAController to load answers, with the dialog as listener. onAnswersLoaded turns the response
 * into AnswerVO entries and only then creates the RecyclerView adapter. The adapter reads the
 * dialog's answers list directly, and the expanded flag lives on each AnswerVO rather than on a
 * row, so it survives row recycling.
 */
package com.belvelor.secret.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvelor.secret.R;
import com.belvelor.secret.controller.QNAController;
import com.belvelor.secret.controller.listeners.QNAUIListener;
import com.belvelor.secret.service.response.qna.AnswersResponse;

import java.util.ArrayList;

public class AnswerDialog extends Dialog implements View.OnClickListener, QNAUIListener{
  private Activity activity;
  private AnswerAdapter adapter;
  private RecyclerView listView;
  private ArrayList<AnswerVO> answers;
  private LayoutInflater inflater;
  private LinearLayout noDataLayout;

  private TextView descText;

  public AnswerDialog(Context context, int theme) {
    super(context, theme);
    // The context must be an Activity, or this cast throws ClassCastException; the activity
    // supplies resources and the inflater for the rows.
    activity = (Activity)context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_qna_answer);

    descText = (TextView)findViewById(R.id.desc);
    listView = (RecyclerView) findViewById(R.id.listView);
    noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);

    findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    // Runs after the views are found, because the load callback writes to noDataLayout and
    // listView.
    loadAnswers();
  }

  private void loadAnswers(){
    // A new controller per load; results come back through onAnswersLoaded on this dialog.
    QNAController controller = new QNAController();
    controller.setUiListener(this);
    controller.loadAnswers();
  }

  /**
   * The adapter is created only here, after answers is filled, since getItemCount reads answers
   * and would fail on null.
   */
  private void setupRecyclerView(){
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

    adapter = new AnswerAdapter();
    listView.setLayoutManager(layoutManager);
    listView.setAdapter(adapter);
  }

  @Override
  public void onAnswersLoaded(AnswersResponse data) {
    Resources resources = activity.getResources();

    // A null list leaves the dialog as it is: no rows and no no-data view; an empty list shows
    // noDataLayout and hides the list instead.
    if (data.getQuestionAnswers()!=null){
      answers =  new ArrayList<>();
      for (AnswersResponse.QuestionAnswer response: data.getQuestionAnswers()) {
        AnswerVO vo = new AnswerVO();
        vo.question = response.getQuestion();

        // answer stays null when the response has none, which later picks the qna_d background and
        // makes taps on that row do nothing.
        if (response.getAnswer()!=null){
          vo.displayText = vo.question;
          vo.answer = response.getAnswer();
        }else {
          vo.displayText = vo.question;
        }
        answers.add(vo);
      }

      if(answers.size()==0){
        noDataLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
      }else{
        setupRecyclerView();
      }
    }
  }

  @Override
  public void onClick(View v) {

  }

  /**
   * One row's state; expanded starts false and is flipped only by tapping a row whose answer is
   * non-null.
   */
  private class AnswerVO {
    public String question;
    public String answer;
    public String displayText;
    public boolean expanded = false;
  }

  public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fields are filled by ButterKnife.bind through the generated binding class, so every field
     * above is set before the click listener can run.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.questionLayout)
      protected LinearLayout questionLayout;
      @BindView(R.id.questionText)
      protected TextView questionText;
      @BindView(R.id.answerLayout)
      protected LinearLayout answerLayout;
      @BindView(R.id.questionBgLayout)
      protected LinearLayout questionBgLayout;
      @BindView(R.id.answerText)
      protected TextView answerText;

      public ViewHolder(final View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // Tapping a question with an answer toggles the answer's visibility
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The row's position at tap time picks the AnswerVO and is the one row redrawn below.
            int position = getPosition();
            AnswerVO vo = answers.get(position);

            if (vo.answer != null) {
              vo.expanded = !vo.expanded;
              // notifyItemChanged re-runs onBindViewHolder for just this position, which reads the
              // flipped flag and shows or hides the answer.
              adapter.notifyItemChanged(position);
            }
          }
        });
      }
    }

    @Override
    public int getItemCount() {
      return answers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int arrayIndex) {
      // onCreateViewHolder returns only this ViewHolder type, so the check holds for every row it
      // creates.
      if (viewHolder instanceof ViewHolder) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Resources resources = activity.getResources();
        AnswerVO vo = answers.get(arrayIndex);

        if (vo.answer == null) {
          holder.questionBgLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.qna_d));
        }else{
          holder.questionBgLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.qna_e));
        }

        holder.questionText.setText(vo.displayText);

        // Both branches set visibility and background, so a recycled row never keeps another row's
        // expanded look.
        if (vo.expanded) {
          holder.answerText.setText(vo.answer);
          holder.answerLayout.setVisibility(View.VISIBLE);
          holder.questionLayout.setBackgroundColor(resources.getColor(R.color.grayColor));
        } else {
          holder.answerLayout.setVisibility(View.GONE);
          holder.questionLayout.setBackgroundColor(resources.getColor(R.color.white));
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
      // The inflater is fetched once and kept on the dialog for all later rows.
      if(inflater == null) {
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }
      View v = inflater.inflate(R.layout.row_answer, null);
      return new ViewHolder(v);
    }
  }
}
