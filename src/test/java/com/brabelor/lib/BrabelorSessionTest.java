/*
 * Covers the session from init to the list intent. A Binder stands in for the advertising-id
 * service when bound through its action and package, and com.android.vending is installed before
 * init runs. After init and setUserId on a plain activity, the test runs the main looper until the
 * looked-up id reaches default preferences. showAdsyncList is then called twice, and exactly one
 * AdSyncList intent must be recorded, carrying that id, the user id and the partner and pub
 * numbers.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrabelorSessionTest {

    @Test
    public void loginStoresTheAdvertisingIdAndTheListOpensOnceWithIt() throws Exception {
        // the device's advertising-id service answers every lookup with this id
        Binder adIdService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Binder callers read the exception header before the result, so it is written
                // first. Transaction code 1 gets the id string and every other code gets an int 0.
                reply.writeNoException();
                if (code == 1) reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                else reply.writeInt(0);
                // Returning true marks every transaction as handled.
                return true;
            }
        };
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        // Binding an intent with this action and package hands back adIdService, so the id lookup
        // ends in the onTransact above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdIdService"), adIdService);
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();

        BrabelorSession.init(menu);
        BrabelorSession.setUserId("token-7");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(menu);
        // Runs main-looper work every 20 ms until the id is stored, for at most 10 seconds. The
        // loop itself never fails; the assertion on the stored id catches a timeout.
        for (long end = System.currentTimeMillis() + 10000; pref.getString("pref_key_adver_id", "").isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric only records started intents and creates no activity, so both calls run
        // before any list exists.
        BrabelorSession.showAdsyncList(menu);
        BrabelorSession.showAdsyncList(menu);

        // getNextStartedActivity removes the intent it returns, so the later call sees only
        // intents started after this one.
        Intent list = shadowOf(menu).getNextStartedActivity();
        assertEquals(AdSyncList.class.getName(), list.getComponent().getClassName());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", pref.getString("pref_key_adver_id", ""));
        assertEquals(pref.getString("pref_key_adver_id", ""), list.getStringExtra("com.brabelor.advertising_id"));
        assertEquals("token-7", list.getStringExtra("com.brabelor.uid_num"));
        assertEquals("1201", list.getStringExtra("com.brabelor.partner_no"));
        assertEquals("35", list.getStringExtra("com.brabelor.pub_idx"));
        // the second tap came before the list was up
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
