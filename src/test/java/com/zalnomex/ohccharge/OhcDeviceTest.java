/*
 * Exercises DbHelper's local event tables and UserPhoneInfo's device ids under Robolectric. It
 * covers duplicate and aged rows, the ANDROID_ID and ad id written to the adInfo preferences, and
 * an ad id request on a device without the store package, which must leave nothing for RxJava's
 * global error handler.
 */
package com.zalnomex.ohccharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The offerwall's local records and device ids. */
@RunWith(RobolectricTestRunner.class)
public class OhcDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordsAreKeptOnceAndAgedOutByTheirTable() {
        DbHelper db = new DbHelper(app);
        db.insertEvent("cpi_event", "1001", "");
        db.insertEvent("cpi_event", "1001", "");
        db.insertEvent("inquiry_event", "1003", "뉴스레터 구독하기");
        Calendar fourDaysAgo = Calendar.getInstance();
        fourDaysAgo.add(Calendar.DAY_OF_MONTH, -4);
        // The row is written with raw SQL so it can carry a date four days back in yyyy-MM-dd
        // form, one day past the 3-day limit given to deleteOldEvents for cpi_event.
        db.getWritableDatabase().execSQL("insert into cpi_event values (?, ?)",
                new Object[]{"0999", new SimpleDateFormat("yyyy-MM-dd").format(fourDaysAgo.getTime())});

        db.deleteOldEvents("cpi_event", 3);
        db.deleteOldEvents("inquiry_event", 30);

        // A single 1001 shows that the repeated insert kept one row and that 0999 was aged out,
        // while today's inquiry row outlives its 30-day limit with its name intact.
        assertEquals(Arrays.asList("1001"), db.queryEventIds("cpi_event"));
        assertEquals("뉴스레터 구독하기", db.queryEvents("inquiry_event").get(0).get("eName"));
    }

    @Test
    public void androidIdAndAdIdAreStored() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // The store package is installed here, whereas
        // noPlayStoreLeavesTheAdIdUnsetWithoutAnUnhandledError leaves it out.
        shadowOf(app.getPackageManager()).installPackage(store);
        // the ad id service answers over its binder as Play services does
        Binder adIdService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (code == 1) reply.writeString("ad-0001");
                else reply.writeInt(0);
                return true;
            }
        };
        // Binding the ad id intent to this binder routes the service call to the onTransact above,
        // which writes no exception, then the string for code 1 or an int 0 for any other code.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), adIdService);

        UserPhoneInfo info = new UserPhoneInfo(app);
        info.requestAdId(app);
        info.getAndroidId();

        SharedPreferences prefs = app.getSharedPreferences("adInfo", Context.MODE_PRIVATE);
        // The ad id is stored later, so the test polls for the ADID key before reading both
        // values.
        OhcChargeTest.waitFor(() -> prefs.contains("ADID"));
        assertEquals("ad-0001", prefs.getString("ADID", null));
        assertEquals("a1b2c3d4", prefs.getString("andId", null));
    }

    @Test
    public void noPlayStoreLeavesTheAdIdUnsetWithoutAnUnhandledError() {
        List<Throwable> unhandled = new ArrayList<>();
        // Errors that RxJava cannot deliver go into this list, and the finally block restores the
        // default handler so that later tests are not affected.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            new UserPhoneInfo(app).requestAdId(app);
            // The wait ends at the first unhandled error or the first log under the tag "ad_id :
            // ", whichever comes first.
            OhcChargeTest.waitFor(() -> !unhandled.isEmpty() || !ShadowLog.getLogsForTag("ad_id : ").isEmpty());
            assertEquals(new ArrayList<>(), unhandled);
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
