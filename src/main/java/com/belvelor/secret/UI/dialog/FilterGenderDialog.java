/*
 * Shows a dialog for choosing which kind of partner to be matched with (random, male, female or
 * foreigner) and for connecting with that filter, next to the point balance and a countdown
 * refreshed every second. onCreate starts the timer, wires the connect controls, then builds the
 * choice tiles. It restores the last choice from AppMetadata.genderFilter and fills each tile's
 * point cost from the gender configs. Each select method repaints the tiles and writes the choice
 * straight into AppMetadata.genderFilter. connect reads that value to decide between connecting
 * through ChatManagementController and falling back to random with SuggestShopDialog. The
 * controller's onChatManagementAction callback tells the old partner, hands off to MenuActivity
 * and closes the dialog.
 */
package com.belvelor.secret.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelor.secret.AppMetadata;
import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.R;
import com.belvelor.secret.controller.ChatManagementController;
import com.belvelor.secret.controller.listeners.ChatManagementUIListener;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.data.PremiumFeaturesData;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.response.premium.ServiceConfigResponse;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.belvelor.secret.xmpp.XMPPService;
import com.belvelor.secret.xmpp.model.ChatMessage;

import java.util.Timer;
import java.util.TimerTask;

public class FilterGenderDialog extends Dialog implements View.OnClickListener, ChatManagementUIListener {
  private Activity activity;
  /**
   * A reference to this dialog, passed to the controller as its UI listener.
   */
  private FilterGenderDialog dialog = this;
  private LinearLayout randomLayout;
  private LinearLayout maleLayout;
  private LinearLayout femaleLayout;
  private LinearLayout foreignerLayout;
  private ImageView maleImage;
  private ImageView femaleImage;
  private ImageView foreignerImage;
  private ImageView randomImage;
  private TextView randomText;
  private TextView maleText;
  private TextView femaleText;
  private TextView foreignerText;
  private TextView timeText;
  private LinearLayout shopLayout;
  private TextView pointText;
  private TextView connectText;
  private TextView malePoint;
  private TextView femalePoint;
  private TextView foreignerPoint;

  /**
   * The latest choice; every select method also copies it into the shared
   * AppMetadata.genderFilter, which is what connect reads.
   */
  private String gender;

  private TimeTokenTask timeTokenTask = null;
  private Timer timer = null;

  public FilterGenderDialog(Context context, int theme) {
    super(context, theme);
    // The context must be an Activity, and connect and onChatManagementAction further cast it to
    // MenuActivity.
    activity = (Activity)context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_filter_gender);
    setCancelable(false);

    findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        stopTimer();
        dismiss();
      }
    });
    findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        stopTimer();
        dismiss();
      }
    });
    findViewById(R.id.pointLayout).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens the shop, then stops the countdown and closes this dialog.
        Dialog dialog = new ShopDialog(activity, R.style.PopupDialog);
        dialog.show();
        stopTimer();

        dismiss();
      }
    });

    setupPointsAndTimer();
    // Must run before setupGenderViews, whose restore step ends in a select method that writes
    // connectText.
    setupConnectViews();
    setupGenderViews();
  }

  private void setupConnectViews(){
    connectText = (TextView)findViewById(R.id.gender_connect_text);
    shopLayout = (LinearLayout) findViewById(R.id.shopLayout);
    shopLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        connect();
      }
    });

    findViewById(R.id.gender_connect_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        connect();
      }
    });
  }

  private void setupGenderViews(){
    randomLayout = (LinearLayout) findViewById(R.id.random_gender);
    maleLayout = (LinearLayout)findViewById(R.id.male_gender);
    femaleLayout = (LinearLayout)findViewById(R.id.female_gender);
    foreignerLayout = (LinearLayout)findViewById(R.id.foreigner_gender);
    maleImage = (ImageView)findViewById(R.id.male_image);
    femaleImage = (ImageView)findViewById(R.id.female_image);
    foreignerImage = (ImageView)findViewById(R.id.foreigner_image);
    randomImage = (ImageView)findViewById(R.id.random_image);
    maleText = (TextView)findViewById(R.id.male_text);
    femaleText = (TextView)findViewById(R.id.female_text);
    foreignerText = (TextView)findViewById(R.id.foreigner_text);
    malePoint = (TextView)findViewById(R.id.male_text_point);
    femalePoint = (TextView)findViewById(R.id.female_text_point);
    foreignerPoint = (TextView)findViewById(R.id.foreigner_text_point);
    randomText = (TextView)findViewById(R.id.random_text);

    // The earlier choice is restored; an unknown value matches no case, so nothing is selected.
    // AppMetadata.genderFilter must not be null, or the switch throws.
    applyGender(AppMetadata.genderFilter);

    setupGenderClicks();

    // Labels are filled by matching each config's description; any other description is ignored,
    // and if two configs share one, the one seen last in the map's iteration wins.
    for (ServiceConfigResponse.GenderConfig genderItem: PremiumFeaturesConfigData.getInstance().getGenderConfigs().values()) {
      if(genderItem.getProductDescription().equals("male")){
        malePoint.setText("/"+ genderItem.getPointsRequired()+"P");
      }
      if(genderItem.getProductDescription().equals("female")){
        femalePoint.setText("/"+ genderItem.getPointsRequired()+"P");
      }
      if(genderItem.getProductDescription().equals("foreigner")){
        foreignerPoint.setText("/"+ genderItem.getPointsRequired()+"P");
      }
    }
  }

  /**
   * Puts every tile back to a white background, black text and its plain icon, so that after a
   * select call only the chosen tile shows its white icon.
   */
  private void resetGenderColors(){
    randomLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
    maleLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
    femaleLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
    foreignerLayout.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
    foreignerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.foreigner));
    foreignerText.setTextColor(activity.getResources().getColor(R.color.black));
    maleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.boy));
    maleText.setTextColor(activity.getResources().getColor(R.color.black));
    femaleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.girl));
    femaleText.setTextColor(activity.getResources().getColor(R.color.black));
    randomImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.random));
    randomText.setTextColor(activity.getResources().getColor(R.color.black));
  }

  private void setupGenderClicks(){
    randomLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectRandom();
      }
    });
    maleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectMale();
      }
    });
    femaleLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectFemale();
      }
    });
    foreignerLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectForeigner();
      }
    });
  }

  private void setupPointsAndTimer(){
    pointText = (TextView)findViewById(R.id.point);
    timeText = (TextView)findViewById(R.id.time_value);

    // Same display as the distance dialog: the getLastSyncTime value cast to int, then a task
    // ticking every second after 100 ms.
    pointText.setText(OfferwallUtils.formatNumber((int)PremiumFeaturesData.getInstance().getLastSyncTime()));
    timeTokenTask = new TimeTokenTask();
    timer = new Timer();
    timer.schedule(timeTokenTask, 100, 1000);
  }

  private void selectRandom(){
    // Random needs no config lookup; its connect path skips the point check entirely.
    resetGenderColors();

    gender = "random";
    AppMetadata.genderFilter = gender;
    randomImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.random_white));
    connectText.setText(activity.getString(R.string.connection_gender_random) + activity.getString(R.string.connection_gender_use_point));
    connectText.setVisibility(View.VISIBLE);
  }

  private void selectMale(){
    resetGenderColors();

    gender = "male";
    AppMetadata.genderFilter = gender;
    maleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.boy_white));

    for (ServiceConfigResponse.GenderConfig genderItem: PremiumFeaturesConfigData.getInstance().getGenderConfigs().values()) {
      if(genderItem.getProductDescription().equals("male")){
        long point = genderItem.getPointsRequired();
        break;
      }
    }

    // The description line is two string resources joined, one naming the choice and one about
    // using points.
    connectText.setText(activity.getString(R.string.connection_gender_male) + activity.getString(R.string.connection_gender_use_point));
    connectText.setVisibility(View.VISIBLE);
  }

  private void selectFemale(){
    resetGenderColors();

    gender = "female";
    AppMetadata.genderFilter = gender;
    femaleImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.girl_white));

    for (ServiceConfigResponse.GenderConfig genderItem: PremiumFeaturesConfigData.getInstance().getGenderConfigs().values()) {
      if(genderItem.getProductDescription().equals("female")){
        long point = genderItem.getPointsRequired();
        break;
      }
    }

    connectText.setText(activity.getString(R.string.connection_gender_female) + activity.getString(R.string.connection_gender_use_point));
    connectText.setVisibility(View.VISIBLE);
  }

  private void selectForeigner(){
    resetGenderColors();

    gender = "foreigner";
    AppMetadata.genderFilter = gender;
    foreignerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.foreigner_white));

    for (ServiceConfigResponse.GenderConfig genderItem: PremiumFeaturesConfigData.getInstance().getGenderConfigs().values()) {
      if(genderItem.getProductDescription().equals("foreigner")){
        long point = genderItem.getPointsRequired();
        break;
      }
    }

    connectText.setText(activity.getString(R.string.connection_gender_foreigner) + activity.getString(R.string.connection_gender_use_point));
    connectText.setVisibility(View.VISIBLE);
  }

  private class TimeTokenTask extends TimerTask {
    @Override
    public void run() {
      // Posted to the UI thread because the TimerTask runs on the Timer's own thread.
      activity.runOnUiThread(new Runnable() {
        public void run() {
          // seconds left until start time plus duration
          long delta = (PremiumFeaturesData.getInstance().getStartTime() + (PremiumFeaturesData.getInstance().getDurationSeconds() * 1000L) - System.currentTimeMillis()) / 1000;
          long points = PremiumFeaturesData.getInstance().getLastSyncTime();

          // When time has run out the text settles on 0 and the task stops its own timer.
          if (delta < 0) {
            delta = 0;
            stopTimer();
          }

          timeText.setText(" " + Long.toString(delta));
        }
      });
    }
  }

  private void applyGender(String gender){
    // A matching case calls the select method, which repaints the tiles and writes the same value
    // back to AppMetadata.genderFilter; the default case leaves every tile in its plain state.
    switch (gender){
      case "male":
          selectMale();
        break;
      case "female":
          selectFemale();
        break;
      case "foreigner":
          selectForeigner();
        break;
      case "random":
          selectRandom();
        break;
      default:
        break;
    }
  }

  private void connect(){
    ChatManagementController chatManagementController = new ChatManagementController();
    // The controller reports back through onChatManagementAction on this dialog.
    chatManagementController.setUiListener(dialog);

    // With active premium, or with the random filter, the connection goes ahead at once with the
    // current distance and gender filters and no point check.
    if (PremiumFeaturesData.getInstance().isActive() ||  AppMetadata.genderFilter.equals("random")){
      ((MenuActivity) activity).updateVisibilityByConfig();
      chatManagementController.connectWithPremiumFeatures(AppMetadata.distanceFilter, AppMetadata.genderFilter);
    }else {
      // point stays 0 when no config matches the filter, so with a non-negative balance the
      // connection goes ahead.
      long point = 0;

      for (ServiceConfigResponse.GenderConfig genderItem : PremiumFeaturesConfigData.getInstance().getGenderConfigs().values()) {
        if (genderItem.getProductDescription().equals(AppMetadata.genderFilter)) {
          point = genderItem.getPointsRequired();
          break;
        }
      }

      // not enough points for the chosen gender filter: fall back to random and suggest the shop
      if (point > PremiumFeaturesData.getInstance().getLastSyncTime() && !PremiumFeaturesData.getInstance().isActive()) {
        // For example, a filter costing 100 with a balance of 40 gives 100 > 40, so the filter is
        // reset to random, the shop suggestion opens and this dialog closes without connecting.
        AppMetadata.genderFilter = "random";
        Dialog dialog = new SuggestShopDialog(activity, R.style.PopupDialog);
        dialog.show();

        dismiss();
      } else {
        ((MenuActivity) activity).updateVisibilityByConfig();
        // MenuActivity refreshes its views before the connection request is made.
        chatManagementController.connectWithPremiumFeatures(AppMetadata.distanceFilter, AppMetadata.genderFilter);
      }
    }
  }

  @Override
  public void onClick(View view) {

  }

  private void stopTimer(){
    // The null check covers a call before the timer was set up; cancelling again is harmless.
    if (timeTokenTask!=null){
      timeTokenTask.cancel();
      timer.cancel();
    }
  }


  @Override
  public void onChatManagementAction() {
    // A "disconnected" message built from the user_token header goes to the old partner only when
    // partnerJid is non-null.
    if (AppMetadata.partnerJid != null) {
      final ChatMessage outgoingMessage = new ChatMessage(HeaderUtil.headers.get("user_token"), "disconnected");
      XMPPService.client.sendMessage(outgoingMessage, AppMetadata.partnerJid);
    }

    // After the partner is cleared, MenuActivity's connect button is disabled and its own
    // onChatManagementAction runs; both casts need the context to be a MenuActivity.
    AppMetadata.partnerJid = "NONE";
    ((MenuActivity) activity).connectButton.setEnabled(false);

    ((MenuActivity) activity).onChatManagementAction();

    // The countdown is stopped before the dialog closes so its Timer thread does not keep running.
    stopTimer();
    dismiss();
  }
}
