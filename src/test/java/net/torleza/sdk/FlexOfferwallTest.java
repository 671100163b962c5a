/*
 * Drives the offerwall screen under Robolectric the way its page would. Each test opens
 * FlexOfferwall from the intent FlexTools.FlexAdList starts, takes the object the wall registered
 * as the flexjs JavaScript interface, and calls its methods directly in place of the page's
 * script. Results are read back through Robolectric shadows: the activities the wall starts, the
 * last URL loaded into its WebView, and the latest dialog or toast. setUp runs before each test;
 * it starts the stub server and sets ANDROID_ID, which the id assertions expect to be a1b2c3d4.
 */
package net.torleza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FlexOfferwallTest {
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, so it is already running when the wall or the http
        // helper sends a request.
        stubs.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The assertions on uniq_aid and on the posted aid field expect exactly this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /** Opens the wall as MenuActivity starts it: the intent FlexAdList sends, then the activity built from it */
    private ActivityController<FlexOfferwall> open(String userKey) {
        // Robolectric records this start on host's shadow instead of launching anything, and the
        // next line takes that intent; adListOpensTheUsersPage checks that the "SENSOR" argument
        // becomes SCREEN_ORIENTATION_SENSOR.
        FlexTools.FlexAdList(host, null, userKey, "SENSOR");
        Intent started = shadowOf(host).getNextStartedActivity();
        // setup() runs create, start, post-create, resume and visible; the controller is returned
        // rather than the activity, so a test can deliver a new intent through it later.
        return Robolectric.buildActivity(FlexOfferwall.class, started).setup();
    }

    private static FlexOfferwall.AndroidBroker bridge(FlexOfferwall wall) {
        // Returns whatever the wall registered under the name flexjs, so the tests call the same
        // object the page's script would; it is null if nothing was registered, which
        // adListOpensTheUsersPage checks.
        return (FlexOfferwall.AndroidBroker) shadowOf(wall.webView).getJavascriptInterface("flexjs");
    }

    /** The user's page is posted with its form, and the page's script speaks to the flexjs bridge */
    @Test
    public void adListOpensTheUsersPage() throws Exception {
        FlexOfferwall wall = open("flex-user-1").get();
        assertEquals("flex-user-1", wall.userKey);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, wall.getRequestedOrientation());
        assertTrue(bridge(wall) != null);
        // Built from the wall's own userKey, screenMode and flexCode; with the ANDROID_ID from
        // setUp it must carry aid=a1b2c3d4.
        String body = FlexTools.offerwallPostBody(wall, wall.userKey, wall.screenMode, wall.flexCode);
        assertTrue(body, body.contains("userkey=flex-user-1") && body.contains("aid=a1b2c3d4"));
        String page = http(FlexTools.offerwallUrl(), body);
        assertTrue(page, page.contains("var userkey='flex-user-1'")
                && page.contains("join('com.example.puzzle','market://details?id=com.example.puzzle',1)")
                && page.contains("function backKey(){flexjs.closeWindow("));
    }

    /** The page's join records the CPI and opens the market; once that app is installed it is reported and credited */
    @Test
    public void installedCpiIsReportedOnPackageAdded() throws Exception {
        FlexOfferwall wall = open("flex-user-2").get();
        FlexOfferwall.AndroidBroker flexjs = bridge(wall);
        String link = "market://details?id=com.example.puzzle";
        // Records a pending install for com.example.puzzle with its market link and a form string;
        // get_cpi lists it until it is reported.
        flexjs.insert_cpi("com.example.puzzle", link, "userkey=flex-user-2&offer=1");
        flexjs.outlink(link);
        assertEquals(Uri.parse(link), shadowOf(wall).getNextStartedActivity().getData());
        assertTrue(flexjs.some_action("get_cpi", "", "").contains("com.example.puzzle"));

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        // The package is installed in the shadow package manager before the broadcast, so a
        // receiver that looks it up finds it.
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
        // Polls the points endpoint with GETs up to 500 times, 10 ms apart (about 5 s). Each pass
        // idles the main looper so the broadcast receiver and anything it posts can run, and the
        // sleep leaves time for work off the main thread.
        for (int i = 0; i < 500 && !http("https://flex-offerwall.example/points?userkey=flex-user-2", null).contains("\"point\":300"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(http("https://flex-offerwall.example/points?userkey=flex-user-2", null).contains("\"point\":300"));
        // Waits up to 200 × 10 ms, about 2 s, for the reported entry to leave the pending list,
        // which must then be the empty JSON array.
        for (int i = 0; i < 200 && flexjs.some_action("get_cpi", "", "").contains("puzzle"); i++) Thread.sleep(10);
        assertEquals("[]", flexjs.some_action("get_cpi", "", ""));
    }

    /** Ids, permission checks, the account chooser and its answer */
    @Test
    public void idsAndPermissions() {
        FlexOfferwall wall = open("flex-user-3").get();
        FlexOfferwall.AndroidBroker flexjs = bridge(wall);
        assertEquals("a1b2c3d4", flexjs.uniq_aid());
        assertEquals("", flexjs.get_adid()); // a binder lookup, never on the main thread
        // "no" while GET_ACCOUNTS and READ_PHONE_STATE are not granted; once both are granted
        // below, the answer is "ok".
        assertEquals("no", flexjs.checkPermission());
        flexjs.checkPermissionAction();
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(wall).getLastRequestedPermission().requestedPermissions[0]);
        // The test answers with request code 1 and one of two results denied; that alone makes the
        // wall load the page's denied script.
        wall.onRequestPermissionsResult(1, new String[2], new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(FlexTools.jsPermissionDenied(), shadowOf(wall.webView).getLastLoadedUrl());

        // Grants both permissions through the application shadow and adds a Google-type account,
        // which uniq_email returns until the chooser result below replaces it.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        shadowOf(AccountManager.get(app)).addAccount(new Account("first@gmail.example", "com.google"));
        assertEquals("ok", flexjs.checkPermission());
        assertEquals("first@gmail.example", flexjs.uniq_email());
        wall.onRequestPermissionsResult(1, new String[2], new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1000, shadowOf(wall).getNextStartedActivityForResult().requestCode); // no account chosen yet
        assertEquals(FlexTools.jsPermissionGranted(), shadowOf(wall.webView).getLastLoadedUrl());
        wall.onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted request answers nothing
        assertEquals(FlexTools.jsPermissionDenied(), shadowOf(wall.webView).getLastLoadedUrl());

        // send_googleEmail starts the same request-1000 activity; the result for code 1000
        // carrying KEY_ACCOUNT_NAME becomes the email that uniq_email reports.
        flexjs.send_googleEmail();
        assertEquals(1000, shadowOf(wall).getNextStartedActivityForResult().requestCode);
        wall.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "chosen@gmail.example"));
        assertEquals("chosen@gmail.example", flexjs.uniq_email());
        flexjs.send_permission();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(wall).getNextStartedActivity().getAction());
    }

    /** The page's dialogs answer into the page; share; pause, resume and back call the page */
    @Test
    public void dialogsAndPageCalls() {
        FlexOfferwall wall = open("flex-user-4").get();
        FlexOfferwall.AndroidBroker flexjs = bridge(wall);
        // An alert's only button is the negative one; clicking it loads the given URL through the
        // page's open-url script.
        flexjs.alert("<b>알림</b>", "확인", "https://flex-offerwall.example/done");
        assertEquals(FlexTools.jsOpenUrl("https://flex-offerwall.example/done"), click(DialogInterface.BUTTON_NEGATIVE, wall));
        // For confirm and confirm_three, each button loads its own script as a javascript: URL,
        // e.g. the positive button gives javascript:flexjs.checkPermissionAction().
        flexjs.confirm("권한을 허용할까요?", "허용", "flexjs.checkPermissionAction()", "취소", "permissionDenied()");
        assertEquals("javascript:flexjs.checkPermissionAction()", click(DialogInterface.BUTTON_POSITIVE, wall));
        flexjs.confirm_three("고르세요", "예", "yes()", "아니오", "no()", "나중에", "later()");
        assertEquals("javascript:later()", click(DialogInterface.BUTTON_NEUTRAL, wall));

        // Sharing starts a chooser; the text to send sits in the intent wrapped under
        // EXTRA_INTENT, not in the chooser intent itself.
        flexjs.share_link("친구에게 알리기", "제목", "본문");
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals("본문", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        wall.onPause();
        assertEquals(FlexTools.jsPagePause(), shadowOf(wall.webView).getLastLoadedUrl());
        wall.onResume();
        assertEquals(FlexTools.jsPageResume(), shadowOf(wall.webView).getLastLoadedUrl());
        wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(FlexTools.jsBackKey(), shadowOf(wall.webView).getLastLoadedUrl());
    }

    /** A page the wall goes on to off the offerwall's host gets no ids; the offerwall's own pages do */
    @Test
    public void idsOnlyForTheOfferwallsPages() {
        FlexOfferwall wall = open("flex-user-6").get();
        WebViewClient client = shadowOf(wall.webView).getWebViewClient();
        // The gate follows the most recently started page: after a page off the offerwall's host,
        // uniq_aid gives an empty string, and starting an offerwall URL again, even with a query
        // string, restores the id.
        client.onPageStarted(wall.webView, "https://partner.offerwall.example/partner/api_main.php", null);
        assertEquals("", bridge(wall).uniq_aid());
        client.onPageStarted(wall.webView, FlexTools.offerwallUrl() + "?page=2", null);
        assertEquals("a1b2c3d4", bridge(wall).uniq_aid());
    }

    /** A new intent reopens the wall; a failed image and the volume keys leave it open and to the system */
    @Test
    public void newIntentImageErrorAndVolumeKey() {
        ActivityController<FlexOfferwall> controller = open("flex-user-7");
        // A copy of the wall's current intent with only userkey replaced, so everything else
        // FlexAdList put there stays; the wall's userKey must follow it.
        controller.newIntent(new Intent(controller.get().getIntent()).putExtra("userkey", "flex-user-8"));
        FlexOfferwall wall = controller.get();
        assertEquals("flex-user-8", wall.userKey);

        // getUrl gives an image under the offerwall URL, and every other method returns false, so
        // isForMainFrame() marks a subresource; a method with a non-boolean result would throw
        // ClassCastException.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(FlexTools.offerwallUrl() + "logo.png") : false);
        shadowOf(wall.webView).getWebViewClient().onReceivedError(wall.webView, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        assertFalse(wall.isFinishing());
        // false means the wall does not consume the volume key, so it goes on to the system.
        assertFalse(wall.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /**
     * closeWindow: the page's back handler ("close") first only warns; any other word closes the wall. "exit" and a
     * second "close" within 2 s call System.exit, which would end the test JVM, so they are not run here.
     */
    @Test
    public void closeWindowWarnsThenCloses() {
        FlexOfferwall wall = open("flex-user-5").get();
        FlexOfferwall.AndroidBroker flexjs = bridge(wall);
        flexjs.closeWindow("close", "한 번 더 누르면 종료됩니다.");
        // The toast and finishing are checked only after the main looper is idled, so any work the
        // bridge posts there has run.
        ShadowLooper.idleMainLooper();
        assertEquals("한 번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(wall.exitPending);
        assertFalse(wall.isFinishing());
        flexjs.closeWindow("finish", "");
        ShadowLooper.idleMainLooper();
        assertTrue(wall.isFinishing());
    }

    /**
     * Idles the main looper so a dialog the bridge posted is showing, clicks the given button, and
     * idles again so the click's work runs. It then checks that the dialog closed and returns the
     * URL the WebView last loaded; the latest dialog must be an androidx AlertDialog, or the cast
     * fails.
     */
    private static String click(int which, FlexOfferwall wall) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        return shadowOf(wall.webView).getLastLoadedUrl();
    }

    /**
     * Sends a GET when form is null; otherwise setDoOutput turns the request into a POST with form
     * as a UTF-8 url-encoded body. The whole response is read as UTF-8, and an HTTP error status
     * makes getInputStream throw, which fails the test.
     */
    private static String http(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
