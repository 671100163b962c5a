/*
 * Shows a non-cancelable picker for the chat search radius ("random", "30" or "50"), together with
 * the point balance and a once-per-second countdown of the time token, and starts a location-based
 * chat connection. onCreate wires the views in a fixed order: the timer first, then the connect
 * buttons, then the radius options. The select methods write both the shared
 * AppMetadata.distanceFilter and the connectText label, so connectText must exist before an option
 * is preselected. A connect click reads the device location and checks the point cost of a fixed
 * radius against the balance. It then hands the filter to a ChatManagementController, which calls
 * back onChatManagementAction. Every close path runs cancelTimer before dismiss so the Timer
 * thread stops.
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
import com.belvelor.secret.data.LocationData;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.data.PremiumFeaturesData;
import com.belvelor.secret.location.GPSTracker;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.response.premium.ServiceConfigResponse;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.belvelor.secret.xmpp.XMPPService;
import com.belvelor.secret.xmpp.model.ChatMessage;

import java.util.Timer;
import java.util.TimerTask;

public class FilterRadiusDialog extends Dialog implements ChatManagementUIListener {

    /**
     * Always the same object as this; connectToChat registers it with the controller as the UI
     * listener.
     */
    private FilterRadiusDialog dialog = this;
    /**
     * The constructor casts the context, so a context that is not an Activity fails with
     * ClassCastException at construction; connectToChat and onChatManagementAction further cast it
     * to MenuActivity.
     */
    private Activity activity;

    /**
     * Set together with AppMetadata.distanceFilter by each select method, so both hold the option
     * chosen last.
     */
    private String selectedRadius;
    private TextView connectText;
    private LinearLayout randomRadiusOption;
    private LinearLayout radiusOption1;
    private LinearLayout radiusOption2;

    private ImageView randomImage;
    private ImageView option1Image;
    private ImageView option2Image;

    private TextView randomText;
    private TextView option1Text;
    private TextView option2Text;

    private TextView pointText;
    private TextView timeValueText;

    /**
     * initPointsAndTimer creates the task and the timer together, so a non-null task means the
     * timer exists too; cancelTimer relies on this.
     */
    private TimeTokenTask timeTokenTask = null;
    private Timer timer = null;

    private LinearLayout shopLayout;
    GPSTracker gpsTracker;

    public FilterRadiusDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
    }

    /**
     * Runs on the Timer's own background thread, so every view update is posted through
     * runOnUiThread.
     */
    private class TimeTokenTask extends TimerTask {

        @Override
        public void run() {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // remaining seconds of the time token
                    long currentTime = System.currentTimeMillis();
                    long elapsedTime = currentTime - PremiumFeaturesData.getInstance().getStartTime();
                    // Integer division truncates toward zero: a 600 s token started 150,500 ms ago
                    // gives (600000 - 150500) / 1000 = 449. At 500 ms past the end it gives -500 /
                    // 1000 = 0, so the timer is cancelled only once the overrun reaches a full
                    // second (-1).
                    long remainingTime = (PremiumFeaturesData.getInstance().getDurationSeconds() * 1000L - elapsedTime) / 1000L;
                    // The value from getLastSyncTime is used as the point balance here, in
                    // initPointsAndTimer and in connectToChat.
                    long points = PremiumFeaturesData.getInstance().getLastSyncTime();
                    // Cancelling from inside the task is allowed; this tick still finishes and
                    // shows 0 instead of a negative count.
                    if (remainingTime < 0) {
                        cancelTimer();
                        remainingTime = 0;
                    }

                    // Here the label gets the raw value, while initPointsAndTimer formats the
                    // first value with OfferwallUtils.formatNumber, so the text can change form after the
                    // first tick.
                    pointText.setText(String.valueOf(points));
                    timeValueText.setText(" " + Long.toString(remainingTime));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_radius);
        // The back key and outside taps cannot close it, so the close views below are the only way
        // out, and each one must stop the timer.
        setCancelable(false);

        // Both close views cancel the timer before dismiss so the background tick stops posting
        // updates to a hidden dialog.
        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelTimer();
                dismiss();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cancelTimer();
                dismiss();
            }
        });

        // The shop is created on the activity, not on this dialog, so it stays up after the
        // dismiss that follows.
        findViewById(R.id.pointLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShopDialog dialog = new ShopDialog(activity, R.style.PopupDialog);
                dialog.show();

                cancelTimer();
                dismiss();
            }
        });

        // Order matters: setupConnectButtons must find connectText before initRadiusOptions
        // preselects an option, because each select method writes to connectText.
        initPointsAndTimer();
        setupConnectButtons();
        initRadiusOptions();
    }

    private void connectToChat() {

        // A new tracker is created on each click; when no location is available, the else branch
        // only shows the settings alert and no connection starts.
        gpsTracker = new GPSTracker(activity);

        if (gpsTracker.canGetLocation()) {

            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            // The coordinates are stored in the LocationData singleton before the point check, so
            // they are updated even when the connect is refused below.
            LocationData.getInstance().setLatitude(latitude);
            LocationData.getInstance().setLongitude(longitude);

            ChatManagementController controller = new ChatManagementController();
            // The controller reports back through onChatManagementAction on this dialog.
            controller.setUiListener(dialog);

            // a fixed radius costs points unless premium is active
            if (!PremiumFeaturesData.getInstance().isActive() && !AppMetadata.distanceFilter.equals("random")) {

                // Stays 0 when no distance config has a description equal to the filter, which
                // lets the check below pass.
                long requiredPoints = 0;
                long availablePoint = PremiumFeaturesData.getInstance().getLastSyncTime();

                if (!AppMetadata.distanceFilter.equals("random")) {

                    for (ServiceConfigResponse.DistanceConfig item : PremiumFeaturesConfigData.getInstance().getDistanceConfigs().values()) {
                        if (item.getProductDescription().equals(AppMetadata.distanceFilter)) {
                            requiredPoints = item.getPointsRequired();
                            break;
                        }
                    }
                }

                // Example: filter "30" costs 100 and the balance is 80, so 100 > 80; the filter
                // falls back to "random", the suggest dialog opens and this dialog closes. With a
                // balance of 120 the connect goes ahead.
                if (requiredPoints > availablePoint) {
                    // This writes the shared filter, so the next picker preselects random.
                    AppMetadata.distanceFilter = "random";
                    SuggestShopDialog dialog = new SuggestShopDialog(activity, R.style.PopupDialog);
                    dialog.show();

                    dismiss();
                    return;
                }
            }

            ((MenuActivity)activity).updateVisibilityByConfig();

            // Reached for premium users, for the random radius, or when the balance covers the
            // cost; the cast just above requires a MenuActivity host.
            controller.connectWithPremiumFeatures(AppMetadata.distanceFilter, AppMetadata.genderFilter);

        } else {

            gpsTracker.showSettingsAlert();
        }

    }

    private void setupConnectButtons() {

        connectText = (TextView) findViewById(R.id.radius_connect_text);

        // The shop layout and the connect button both start the same connectToChat flow.
        shopLayout = (LinearLayout) findViewById(R.id.shopLayout);
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectToChat();
            }
        });

        findViewById(R.id.radius_connect_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectToChat();
            }
        });
    }

    /**
     * Shows the balance once, then schedules the countdown: first tick after 100 ms, then every
     * 1000 ms.
     */
    private void initPointsAndTimer() {

        pointText = (TextView) findViewById(R.id.point);
        timeValueText = (TextView) findViewById(R.id.time_value);
        pointText.setText(OfferwallUtils.formatNumber((int)PremiumFeaturesData.getInstance().getLastSyncTime()));

        timeTokenTask = new TimeTokenTask();
        timer = new Timer();
        timer.schedule(timeTokenTask, 100, 1000);
    }

    private void initRadiusOptions() {

        randomRadiusOption = (LinearLayout) findViewById(R.id.random_radius_option);
        radiusOption1 = (LinearLayout) findViewById(R.id.radius_option_1);
        radiusOption2 = (LinearLayout) findViewById(R.id.radius_option_2);

        randomImage = (ImageView) findViewById(R.id.image_random);
        option1Image = (ImageView) findViewById(R.id.image_option1);
        option2Image = (ImageView) findViewById(R.id.image_option2);

        randomText = (TextView) findViewById(R.id.text_random);
        option1Text = (TextView) findViewById(R.id.text_option1);
        option2Text = (TextView) findViewById(R.id.text_option2);

        // Preselects the stored filter. A switch on a null String throws NullPointerException, so
        // AppMetadata.distanceFilter must be non-null here, and a value matching no case
        // highlights no option.
        selectRadius(AppMetadata.distanceFilter);
        setOptionListeners();

        // Fills the cost labels from the distance configs whose description is "30" or "50"; for
        // example, pointsRequired 100 gives "/100P". Without such a config the label keeps its
        // layout text.
        for (ServiceConfigResponse.DistanceConfig item : PremiumFeaturesConfigData.getInstance().getDistanceConfigs().values()) {

            if (item.getProductDescription().equals("30")) {
                ((TextView) findViewById(R.id.text_option1_point)).setText("/" + item.getPointsRequired() + "P");
            }
            if (item.getProductDescription().equals("50")) {
                ((TextView) findViewById(R.id.text_option2_point)).setText("/" + item.getPointsRequired() + "P");
            }
        }
    }

    /**
     * Returns all three options to the unselected look. Each select method calls this first and
     * then swaps only its own image to the white variant, so exactly one option looks selected.
     */
    private void resetOptionColors() {

        randomRadiusOption.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
        radiusOption1.setBackgroundColor(activity.getResources().getColor(R.color.background_white));
        radiusOption2.setBackgroundColor(activity.getResources().getColor(R.color.background_white));

        randomImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.randomrd));
        option1Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.thirtykm));
        option2Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.fiftykm));

        option1Text.setTextColor(activity.getResources().getColor(R.color.black));
        option2Text.setTextColor(activity.getResources().getColor(R.color.black));
        randomText.setTextColor(activity.getResources().getColor(R.color.black));
    }

    private void setOptionListeners() {

        randomRadiusOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRandomRadius();
            }
        });

        radiusOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRadius30();
            }
        });

        radiusOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRadius50();
            }
        });
    }

    private void selectRadius(String selectedRadius) {

        switch (selectedRadius) {
            case "random":
                selectRandomRadius();
                break;
            case "30":
                selectRadius30();
                break;
            case "50":
                selectRadius50();
                break;
        }
    }

    /**
     * Besides the visuals, this sets the global AppMetadata.distanceFilter that connectToChat
     * reads.
     */
    private void selectRadius30() {

        resetOptionColors();
        selectedRadius = "30";
        AppMetadata.distanceFilter = "30";

        long requiredPoints = 0;

        for (ServiceConfigResponse.DistanceConfig item : PremiumFeaturesConfigData.getInstance().getDistanceConfigs().values()) {
            if (item.getProductDescription().equals("30")) {
                requiredPoints = item.getPointsRequired();
                break;
            }
        }
        connectText.setText(activity.getString(R.string.connection_radius_30) + activity.getString(R.string.connection_radius_use_point));
        connectText.setVisibility(View.VISIBLE);

        option1Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.thirtykm_white));
    }

    private void selectRadius50() {

        resetOptionColors();
        selectedRadius = "50";
        AppMetadata.distanceFilter = "50";

        long requiredPoints = 0;

        for (ServiceConfigResponse.DistanceConfig item : PremiumFeaturesConfigData.getInstance().getDistanceConfigs().values()) {
            if (item.getProductDescription().equals("50")) {
                requiredPoints = item.getPointsRequired();
                break;
            }
        }
        connectText.setText(activity.getString(R.string.connection_radius_50) + activity.getString(R.string.connection_radius_use_point));
        connectText.setVisibility(View.VISIBLE);

        option2Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.fiftykm_white));
    }

    private void selectRandomRadius() {

        resetOptionColors();
        selectedRadius = "random";
        // With "random" stored, connectToChat skips the cost lookup, so this option never needs
        // points.
        AppMetadata.distanceFilter = "random";

        connectText.setText(activity.getString(R.string.connection_gender_random) + activity.getString(R.string.connection_radius_use_point));
        connectText.setVisibility(View.VISIBLE);

        randomImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.randomrd_white));
    }

    /**
     * TimerTask.cancel and Timer.cancel are safe to call more than once; the Timer thread ends
     * here too.
     */
    private void cancelTimer() {

        if (timeTokenTask != null) {
            timeTokenTask.cancel();
            timer.cancel();
        }
    }

    @Override
    public void onChatManagementAction() {

        // If a partner address is held, a "disconnected" message carrying the user_token header is
        // sent to it first; the address is then replaced by the marker "NONE".
        if (AppMetadata.partnerJid != null) {
            ChatMessage message = new ChatMessage(HeaderUtil.headers.get("user_token"), "disconnected");
            XMPPService.client.sendMessage(message, AppMetadata.partnerJid);
        }
        // After the partner is cleared, the host MenuActivity gets its connect button disabled and
        // receives the same callback; the dialog then stops its timer and closes.
        AppMetadata.partnerJid = "NONE";

        ((MenuActivity)activity).connectButton.setEnabled(false);
        ((MenuActivity)activity).onChatManagementAction();

        cancelTimer();
        dismiss();
    }

}
