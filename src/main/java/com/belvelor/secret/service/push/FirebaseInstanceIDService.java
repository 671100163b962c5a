/*
 * Handles Firebase Cloud Messaging events. On a new registration token, it stores the token under
 * "regId" in the "ah_firebase" preferences and subscribes to the "main" topic. It then
 * re-registers the user through LoginController when a gender was saved earlier, and broadcasts
 * "registrationComplete" with the token. On an incoming message with a notification payload, it
 * posts a system notification whose tap opens MainActivity. The "UserInfo" and "ah_firebase"
 * SharedPreferences files are the state this service shares with the rest of the app.
 */
package com.belvelor.secret.service.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalnomex.ohccharge.MainActivity;
import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.R;
import com.belvelor.secret.controller.LoginController;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

    /**
     * Subscribes to the "main" topic on every call. It re-registers only when "Gender" in
     * "UserInfo" holds something other than the fallback "default", which is also what a missing
     * key returns, passing null for the other two arguments.
     */
    private void autoLogin(String token){
        FirebaseMessaging.getInstance().subscribeToTopic("main");

        SharedPreferences pref = this.getApplicationContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String genderFetched = pref.getString("Gender", "default");
        if (!genderFetched.equals("default")) {
            new LoginController(this.getApplicationContext()).registerUser(pref.getString("Gender", "default"), null, null);
        }
    }

    private void saveRegId(String token){

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit();
        editor.putString("regId", token);
        // commit writes synchronously on the calling thread, so the token is stored before
        // autoLogin and the broadcast run.
        editor.commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {

        }

        // Only a notification payload leads to a system notification; a data-only message produces
        // nothing in this method.
        if (remoteMessage.getNotification() != null) {
            String title = remoteMessage.getNotification().getTitle();
            String text = remoteMessage.getNotification().getBody();

            Intent intent = new Intent(this, MenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(this, com.zalnomex.ohccharge.MainActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
            // updates its extras. FLAG_IMMUTABLE is required for apps targeting API 31 and above.
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // A fixed ID means each new notification replaces the previous one instead of
            // stacking.
            int notifyID = 0;

            int androidVersion = android.os.Build.VERSION.SDK_INT;
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.icon)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(text).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setContentIntent(pendingNotificationIntent)
                    .setAutoCancel(true);

            // From API 26 a notification without an existing channel is not shown, so the channel is
            // created there (a repeated call changes nothing) and its ID set.
            if (androidVersion >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id),
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                notificationBuilder.setChannelId(getString(R.string.default_notification_channel_id));
            }

            // BigTextStyle shows the full body when the notification is expanded, not just the
            // single line that setContentText gives.
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(notificationBuilder);
            bigTextStyle.bigText(text);
            notificationBuilder.setStyle(bigTextStyle);
            notificationManager.notify(notifyID, notificationBuilder.build());
        }
    }

    @Override
    public void onNewToken(final String token) {
        super.onNewToken(token);
        saveRegId(token);
        autoLogin(token);
        // The action string must match the receiver's IntentFilter. LocalBroadcastManager delivers
        // it only inside this app's process.
        final Intent registrationComplete = new Intent("registrationComplete");

        // Data to be passed to the receiver.
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
