/*
 * Exercises the offerwall SDK under Robolectric against the server that stubs.StubServer starts:
 * opening the list screen or fragment, paging ads with AdLoader, joining through AdJoiner,
 * completing an install through AdJoinService, and getting and using points. A plain
 * FragmentActivity built in setUp is the host passed to every SDK call. Activities and services
 * the SDK starts are only recorded, so tests take their intents from shadows and build them. await
 * idles the main looper between checks so that queued UI work runs. The tests after the rules
 * marker check joins that are refused or end another way.
 */
package kr.mibemex.offerwall_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.mibemex.offerwall_sdk.model.Ad;
import kr.mibemex.offerwall_sdk.model.AdEvent;
import kr.mibemex.offerwall_sdk.model.AdStore;
import kr.mibemex.offerwall_sdk.screens.ads.AdActivity;
import kr.mibemex.offerwall_sdk.screens.ads.AdJoiner;
import kr.mibemex.offerwall_sdk.screens.ads.AdLoader;
import kr.mibemex.offerwall_sdk.screens.ads.big.BigAdListFragment;
import kr.mibemex.offerwall_sdk.screens.ads.wall.AdWallFragment;
import kr.mibemex.offerwall_sdk.screens.permission.PermissionActivity;
import kr.mibemex.offerwall_sdk.screens.permission.PermissionOverlayView;
import kr.mibemex.offerwall_sdk.services.AdJoinService;

@RunWith(RobolectricTestRunner.class)
public class IveOfferwallTest {
    private Application app;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        stubs.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** a phone's Build values; the model keeps each test's joins apart on the stand-in */
    private void phone(String model) {
        // Build fields are static finals set by reflection; this fingerprint differs from the
        // emulator one that anEmulatorIsRefusedBeforeAnyRequest expects to be refused.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "samsung/" + model + "/" + model + ":14/UP1A/1:user/release-keys");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
        ReflectionHelpers.setStaticField(Build.class, "DEVICE", model);
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", model);
        ReflectionHelpers.setStaticField(Build.class, "HARDWARE", "qcom");
        // Granted up front; it is the same permission that PermissionActivity requests in the
        // overlay test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each idle, so one already true returns at once;
        // otherwise polling runs every 20 ms and fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static Ad ad(String idx, int type, String pkg) throws Exception {
        return new Ad(new JSONObject().put("ads_idx", idx).put("title", "ad " + idx).put("ad_type", type).put("package_name", pkg));
    }

    /** joins through AdJoiner and returns the landing page it opened */
    private Intent join(Ad ad) throws Exception {
        new AdJoiner(host, ad).join();
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda hand the polled intent back out, and
        // getNextStartedActivity also removes it from the shadow's queue.
        await(() -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
        return opened[0];
    }

    private long[] getPoint(String uid) throws Exception {
        long[] got = {-1};
        // -1 means no answer yet and -2 a failed one, so a failure also ends the wait instead of
        // running into the timeout.
        IveOfferwall.getPoint(host, uid, (ok, point, err, hash) -> got[0] = ok ? point : -2);
        await(() -> got[0] != -1);
        return got;
    }

    private AbsListView list(FragmentActivity activity) {
        // May be null until the list fragment's view exists, hence the null checks in the awaits.
        return activity.findViewById(R.id.kr_mibemex_offerwall_sdk_list);
    }

    @Test
    public void openActivityShowsTheStyledBigListOfTheStandInsAds() throws Exception {
        phone("SM-I1");
        IveOfferwallStyle style = new IveOfferwallStyle();
        style.setType(IveOfferwallStyle.Type.BIG);
        style.setColor(IveOfferwallStyle.Color.STATUS_BAR, 0xFF112233);
        IveOfferwall.openActivity(host, new IveOfferwall.UserData("u-i1"), style);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        // Built from the recorded intent alone, and its list is awaited until it holds 5 ads.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, started).setup().get();
        await(() -> list(activity) != null && list(activity).getCount() == 5);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.kr_mibemex_offerwall_sdk_content) instanceof BigAdListFragment);
        // The STATUS_BAR color from the style reaches the window, and the BIG type shows
        // BigAdListFragment as the content.
        assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());
        assertEquals("퍼즐 월드 설치하기", ((Ad) list(activity).getItemAtPosition(0)).getTitle());
    }

    @Test
    public void createdFragmentSwitchesToTheWallTab() throws Exception {
        phone("SM-I2");
        Fragment fragment = IveOfferwall.createFragment(host, new IveOfferwall.UserData("u-i2"));
        // The theme is set before commitNow inflates the fragment's views, so they take the SDK
        // theme's attributes; android.R.id.custom is only the container id given to the host
        // layout.
        host.setTheme(R.style.kr_mibemex_offerwall_sdk_Theme);
        FrameLayout root = new FrameLayout(host);
        root.setId(android.R.id.custom);
        host.setContentView(root);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = host.findViewById(R.id.kr_mibemex_offerwall_sdk_tab_layout);
        // Selecting tab 1 replaces the content with AdWallFragment, whose list also fills to 5
        // ads.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();

        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.kr_mibemex_offerwall_sdk_content) instanceof AdWallFragment);
        await(() -> list(host) != null && list(host).getCount() == 5);
    }

    @Test
    public void loaderFetchesTheTokenThenPagesByOffset() throws Exception {
        phone("SM-I3");
        List<Object[]> pages = new ArrayList<>();
        AdLoader loader = new AdLoader(host);
        loader.setListener(new AdLoader.Callback() {
            @Override
            public void onLoaded(List<Ad> adList, boolean isFirstPage, String pointName) {
                pages.add(new Object[] {adList, isFirstPage, pointName});
            }

            @Override
            public void onFailed() {
                // A failure is stored as null so the awaits on pages.size() still end, and the
                // assertions that follow then throw instead of timing out.
                pages.add(null);
            }
        });
        // fetchToken leads to the first page without any loadPage call, and it leaves a token in
        // the SDK's preferences under pref_key_token.
        loader.fetchToken();
        await(() -> pages.size() == 1);
        assertEquals(5, ((List<?>) pages.get(0)[0]).size());
        assertEquals(true, pages.get(0)[1]);
        assertEquals("하트", pages.get(0)[2]);
        assertEquals("설치 후 실행하면 적립", ((Ad) ((List<?>) pages.get(0)[0]).get(0)).getJoinText());
        assertFalse(app.getSharedPreferences("kr.mibemex.offerwall_sdk", 0).getString("pref_key_token", "").isEmpty());

        // loadPage(3) brings the second callback, flagged as not the first page, and the title of
        // its second ad is checked.
        loader.loadPage(3);
        await(() -> pages.size() == 2);
        assertEquals("날씨 앱 설치하기", ((Ad) ((List<?>) pages.get(1)[0]).get(1)).getTitle());
        assertEquals(false, pages.get(1)[1]);
    }

    @Test
    public void joinOpensTheLandingUrlAndRecordsTheJoin() throws Exception {
        phone("SM-I4");
        // getPoint is first called with the test's user id and no callback, as in every test here
        // whose join goes through.
        IveOfferwall.getPoint(host, "u-i4", null);
        Intent opened = join(ad("1002", 1, "com.example.moneybook"));

        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The landing is a store details address for the package that carries a click_id
        // parameter, and only its prefix is checked.
        assertTrue(opened.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.example.moneybook&click_id="));
        AdStore store = new AdStore();
        // A new AdStore loaded from the app finds the JOIN status, so the join was saved and not
        // only held by AdJoiner.
        store.load(app);
        assertEquals(AdEvent.CompleteStatus.JOIN, store.findByPackageName("com.example.moneybook").getCompleteStatus());
    }

    @Test
    public void installReportsCompletionAndCreditsThePoints() throws Exception {
        phone("SM-I5");
        IveOfferwall.getPoint(host, "u-i5", null);
        join(ad("1001", 1, "com.example.puzzleworld"));
        List<String> completed = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                completed.add(intent.getStringExtra("bundle_key_ad_complete_status"));
            }
        }, new android.content.IntentFilter("kr.mibemex.action.ad_complete"));

        Robolectric.buildActivity(AdActivity.class).setup();  // the offerwall is open
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzleworld")));
        ShadowLooper.idleMainLooper();
        // The package-added broadcast only records a start of AdJoinService, so the service is
        // built and its intent handled here directly.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AdJoinService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(AdJoinService.class, service).create().handleIntent();
        ShadowLooper.idleMainLooper();

        // Exactly one completion broadcast arrived, with status S, and getPoint then answers 30
        // for u-i5.
        assertEquals("[S]", completed.toString());
        assertEquals(30, getPoint("u-i5")[0]);
    }

    @Test
    public void pointsAreGotUsedAndAnOveruseRefused() throws Exception {
        phone("SM-I6");
        IveOfferwall.getPoint(host, "u-i6", null);
        join(ad("1003", 2, ""));  // a visit ad: 5 points at the join
        assertEquals(5, getPoint("u-i6")[0]);

        // Slots: 0 is ok, 1 the point, 2 the hash, 3 the error; the first call fills 0, 1 and 3,
        // the second fills 0, 1 and 2.
        Object[] used = new Object[4];
        IveOfferwall.usePoint(host, "u-i6", 10, (ok, point, err, hash) -> {
            used[0] = ok; used[1] = point; used[3] = err;
        });
        await(() -> used[0] != null);
        assertEquals(false, used[0]);
        assertEquals(5L, used[1]);  // the points last got
        assertEquals("포인트가 부족합니다.", used[3]);

        // Clearing slot 0 makes the next await wait for the second call's answer rather than the
        // first's.
        used[0] = null;
        String key = IveOfferwall.usePoint(host, "u-i6", 3, (ok, point, err, hash) -> {
            used[0] = ok; used[1] = point; used[2] = hash;
        });
        await(() -> used[0] != null);
        assertEquals(true, used[0]);
        // The 5 points minus the 3 used leave 2.
        assertEquals(2L, used[1]);
        assertTrue(IveOfferwall.isValidTransaction("u-i6", 2, key, (String) used[2]));
        // The same key and hash fail with 5 in place of 2, so the check ties the hash to the
        // balance left after use.
        assertFalse(IveOfferwall.isValidTransaction("u-i6", 5, key, (String) used[2]));
        assertEquals(2, getPoint("u-i6")[0]);
    }

    @Test
    public void deniedPermissionShowsTheOverlayWhoseButtonOpensSettings() throws Exception {
        FrameLayout container = new FrameLayout(host);
        host.setContentView(container);
        boolean[] denied = {false};
        // show leads to a recorded start of PermissionActivity, which the test builds so it can
        // deliver the permission answer itself.
        new PermissionOverlayView().show(container, new PermissionOverlayView.PermissionOverlayListener() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
                denied[0] = true;
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);

        // The denied result is delivered by hand with request code 1 and
        // PermissionConstants.permissions; it reaches the listener, finishes the activity and
        // leaves the overlay's settings button in the container.
        asking.onRequestPermissionsResult(1, PermissionConstants.permissions, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        assertTrue(denied[0]);
        assertTrue(asking.isFinishing());
        container.findViewById(R.id.goto_app_setting_button).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void anEmulatorIsRefusedBeforeAnyRequest() throws Exception {
        // Only FINGERPRINT is set, and phone() is not called, so the join sees this emulator form.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys");
        new AdJoiner(host, ad("1004", 2, "")).join();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_cannot_run_in_emulator),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No activity start was recorded, so the join stopped before any landing page.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void anInstallAdWhoseAppIsPresentIsRefused() throws Exception {
        phone("SM-R2");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.weather";
        // The ad's package is already installed, so the join ends with the already-installed alert
        // and no landing page.
        shadowOf(app.getPackageManager()).installPackage(info);
        new AdJoiner(host, ad("1005", 1, "com.example.weather")).join();
        ShadowLooper.idleMainLooper();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_alert_already_installed), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aLandingNoAppOpensHidesTheProgressAndSaysSo() throws Exception {
        phone("SM-R4");
        IveOfferwall.getPoint(host, "u-r4", null);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException when no activity
        // resolves an intent, as happens with the landing here.
        shadowOf(app).checkActivities(true);
        new AdJoiner(host, ad("1001", 1, "com.example.puzzleworld")).join();
        // ProgressDialog extends AlertDialog, so the latest alert can be the progress one; the
        // wait ends once it is not, and the loop below checks that no ProgressDialog is still
        // showing.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertEquals(app.getString(R.string.kr_mibemex_offerwall_sdk_alert_no_app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
    }

    @Test
    public void joiningACompletedAdAgainRecordsItAsCompleted() throws Exception {
        phone("SM-R3");
        IveOfferwall.getPoint(host, "u-r3", null);
        // After this rewarded join, a second AdJoiner for the same ad ends in an alert whose
        // message ends in (-104).
        join(ad("1004", 2, "com.example.news"));  // rewarded at the join
        AdJoiner again = new AdJoiner(host, ad("1004", 2, "com.example.news"));
        boolean[] joined = {false};
        again.setListener(new AdJoiner.Listener() {
            @Override
            public void onJoined(Ad ad) {
                joined[0] = true;
            }

            @Override
            public void onJoinedWithReward(Ad ad, boolean rewarded) {
            }
        });
        again.join();
        await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith("(-104)"));
        // Confirming that alert with its positive button calls onJoined and stores
        // COMPLETE_SUCCESS for the package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(joined[0]);
        AdStore store = new AdStore();
        store.load(app);
        assertEquals(AdEvent.CompleteStatus.COMPLETE_SUCCESS, store.findByPackageName("com.example.news").getCompleteStatus());
    }
}
