package com.belvelor.secret.xmpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * Keeps the chat connection while the main screen is bound. It logs in with the credentials that
 * LoginController stored at registration (prefs "UserInfo": Username, Password).
 */
public class XMPPService extends Service {
    // exists before any bind, so a send before login is simply dropped
    public static XMPPClient client = new XMPPClient();

    private final IBinder binder = new LocalBinder<>(this);

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        client.connect(sp.getString("Username", null), sp.getString("Password", null));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        client.disconnect();
        super.onDestroy();
    }
}
