package com.ixvofen.naswall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * NAS 오퍼월 진입점. init 으로 준비하고, open 으로 그 사용자의 오퍼월 페이지를 연다.
 */
public final class NASWall {
    private static final String WALL_URL = "https://naswall.example/wall";
    private static boolean testMode;

    private NASWall() {
    }

    public static void init(Context context, boolean isTestMode) {
        testMode = isTestMode;
    }

    /**
     * The advertising id lookup waits on a binder and refuses the main thread, so it runs on a worker thread; the page is
     * opened back on the UI thread. Without an id (no Play services, limited tracking) the page gets an empty one.
     */
    public static void open(final Activity activity, final String userId) {
        final Context app = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adid = "";
                try {
                    NASWallAdvertisingIdClient.AdInfo info = NASWallAdvertisingIdClient.fetchAdInfo(app);
                    if (!info.isLimitAdTrackingEnabled() && info.getId() != null) {
                        adid = info.getId();
                    }
                } catch (Exception e) {
                    // no Play services here: the page opens with an empty id
                }
                final Uri uri = Uri.parse(WALL_URL).buildUpon()
                        .appendQueryParameter("app", app.getPackageName())
                        .appendQueryParameter("user", userId == null ? "" : userId)
                        .appendQueryParameter("adid", adid)
                        .appendQueryParameter("test", testMode ? "1" : "0")
                        .build();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                });
            }
        }, "NASWall").start();
    }
}
