/*
 * Shows a dialog offering to send a distance-confirmation request to the current chat partner,
 * next to the point balance and a countdown refreshed every second. onCreate wires the close and
 * point controls, fills the texts in setupViews, then starts the countdown with startTimer. Each
 * path that dismisses the dialog calls stopTimer first. requestDistance reads the location from a
 * GPSTracker, stores it in LocationData, and then either opens ShopDialog when points fall short
 * without active premium, or sends a "confirm-distance" chat message to AppMetadata.partnerJid
 * over XMPPService.client.
 */
package com.belvelor.secret.UI.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvelor.secret.AppMetadata;
import com.belvelor.secret.R;
import com.belvelor.secret.data.LocationData;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.data.PremiumFeaturesData;
import com.belvelor.secret.location.GPSTracker;
import com.belvelor.secret.service.HeaderUtil;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.belvelor.secret.xmpp.XMPPService;
import com.belvelor.secret.xmpp.model.ChatMessage;

import java.util.Timer;
import java.util.TimerTask;

public class FilterDistanceDialog extends Dialog {
  private Activity activity;

  private TextView distanceText;
  private TextView pointText;
  private TextView timeText;
  private LinearLayout shopLayout;

  private TimeTokenTask timeTokenTask = null;
  private Timer timer = null;

  public FilterDistanceDialog(Context context, int theme) {
    super(context, theme);
    // The context must be an Activity; it is used for the UI thread, strings and the dialogs
    // opened from here.
    activity = (Activity)context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_filter_distance);
    // Not cancelable, so only its own controls dismiss it and they stop the timer first.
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
        // The timer is stopped before the shop opens, and the dialog is dismissed after the new
        // one is shown.
        stopTimer();
        Dialog dialog = new ShopDialog(activity, R.style.PopupDialog);
        dialog.show();

        dismiss();
      }
    });


    setupViews();
    startTimer();
  }

  private void requestDistance(){
    GPSTracker tracker = new GPSTracker(activity);
    // Without a location the settings alert is shown and this dialog stays open with its timer
    // running.
    if (tracker.canGetLocation()){
      double latitude = tracker.getLatitude();
      double longitude = tracker.getLongitude();

      // A latitude of exactly 0 skips storing and sending, yet the dialog still stops its timer
      // and closes below.
      if (latitude!=0){
        LocationData.getInstance().setLatitude(latitude);
        LocationData.getInstance().setLongitude(longitude);

        // The value from getLastSyncTime is what the dialog shows as the balance. For example,
        // with 50 points required and a balance of 30 and no active premium, 50 > 30 opens the
        // shop; a balance of 50 is not greater, so the request is sent.
        if (PremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getPointsRequired()>PremiumFeaturesData.getInstance().getLastSyncTime() && !PremiumFeaturesData.getInstance().isActive()){
          stopTimer();
          Dialog dialog = new ShopDialog(activity, R.style.PopupDialog);
          dialog.show();
        }else{
          // The message carries the user_token header value and the "confirm-distance" body and
          // goes to the current partner's jid.
          final ChatMessage outgoingMessage = new ChatMessage(HeaderUtil.getHeaders().get("user_token"), "confirm-distance");
          XMPPService.client.sendMessage(outgoingMessage, AppMetadata.partnerJid);
          Toast.makeText(activity,"Sent Request for Distance to Stranger",Toast.LENGTH_LONG).show();
          PremiumFeaturesData.getInstance().setLastSyncTime(PremiumFeaturesData.getInstance().getLastSyncTime());
        }
      }
      stopTimer();
      dismiss();
    }else{
      tracker.showSettingsAlert();
    }
  }

  private void setupViews(){
    distanceText = (TextView)findViewById(R.id.confirm_distance_text);
    shopLayout = (LinearLayout) findViewById(R.id.shopLayout);

    distanceText.setText(activity.getString(R.string.connection_distance_desc) + activity.getString(R.string.connection_radius_use_point));

    TextView point = (TextView)(findViewById(R.id.distance_text_point));
    // A requirement of 50 points shows as "/50P".
    point.setText("/"+PremiumFeaturesConfigData.getInstance().getConfirmDistanceConfig().getPointsRequired()+"P");

    // The shop row and the confirm button both start the same request.
    shopLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        requestDistance();
      }
    });

    findViewById(R.id.confirm_distance_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        requestDistance();
      }
    });
  }

  private void startTimer() {
    pointText = (TextView)findViewById(R.id.point);
    timeText = (TextView)findViewById(R.id.time_value);

    // The balance is cast to int before formatting, so any value beyond int range is truncated.
    pointText.setText(OfferwallUtils.formatNumber((int)PremiumFeaturesData.getInstance().getLastSyncTime()));
    timeTokenTask = new TimeTokenTask();
    timer = new Timer();
    // Ticks every second after 100 ms, until stopTimer cancels the task and its Timer thread.
    timer.schedule(timeTokenTask, 100, 1000);
  }

  private void stopTimer(){
    // The null check covers a call before startTimer; cancelling the task and the Timer again is
    // harmless, so repeated stops are allowed.
    if (timeTokenTask!=null){
      timeTokenTask.cancel();
      timer.cancel();
    }
  }

  private class TimeTokenTask extends TimerTask {
    @Override
    public void run() {
      // TimerTask runs on the Timer's own thread, and views may only be changed on the UI thread.
      activity.runOnUiThread(new Runnable() {
        public void run() {
          // seconds left until start time plus duration
          long delta = (PremiumFeaturesData.getInstance().getStartTime() + (PremiumFeaturesData.getInstance().getDurationSeconds() * 1000L) - System.currentTimeMillis()) / 1000;
          long points = PremiumFeaturesData.getInstance().getLastSyncTime();

          // Once time has run out the display settles on 0 and the task cancels itself through
          // stopTimer.
          if (delta < 0) {
            delta = 0;
            stopTimer();
          }

          timeText.setText(" " + Long.toString(delta));
        }
      });
    }
  }
}
