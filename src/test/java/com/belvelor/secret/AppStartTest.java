/*
 * Robolectric tests of the app's first screens against the backend reached through AppHost. They
 * cover the splash timing, sign-up with a phone code, consents and gender, a returning device
 * logging in without a code, and the point and time-ticket figures with their countdown. Each test
 * gets a fresh device ID from the clock, so accounts never carry over between tests. Most tests
 * drive real views and poll with AppHost.await. One test feeds HTTP 500 responses straight into
 * the handlers' callbacks and records which listener methods fire.
 */
package com.belvelor.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelor.secret.UI.LoginDialog;
import com.belvelor.secret.UI.OtpDialog;
import com.belvelor.secret.controller.listeners.OtpListener;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.service.handler.login.LoginUserListener;
import com.belvelor.secret.service.handler.login.OtpHandler;
import com.belvelor.secret.service.handler.login.RegisterHandler;
import com.belvelor.secret.service.handler.login.StartupHandler;
import com.belvelor.secret.service.handler.login.StartupResponseListener;
import com.belvelor.secret.service.handler.premium.PremiumServiceAvailabilityHandler;
import com.belvelor.secret.service.handler.premium.PremiumServiceAvailabilityListener;
import com.belvelor.secret.service.handler.premium.PremiumServiceConfigHandler;
import com.belvelor.secret.service.handler.premium.PremiumServiceConfigListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

import stubs.AppHost;

/** Splash, sign-up against the stand-in backend, points and ticket after login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Base URL for the tests' own HTTP calls to the backend.
     */
    private static final String API = "https://chat-backend.example/api/";
    private String androidId;

    @Before
    public void setUp() throws Exception {
        // nanoTime in hex differs on each run. The app's username is this value plus
        // _TALK_SECRET_ID, as a2 asserts.
        androidId = Long.toHexString(System.nanoTime());
        AppHost.prepare(androidId);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences userInfo() {
        // The app keeps Username, Password and Gender here. The tests use Password as the server
        // secret for authenticated calls. Mode 0 is private.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
    }

    private static MenuActivity menu() {
        // setup drives the activity through create, start, resume and visible, so its login work
        // begins at once.
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** This device signed up earlier (another install): otp, SMS, verifyOtp, user/register over HTTP; its secret. */
    private String signedUpBefore(String phone) throws Exception {
        // These are the requests the app itself sends. otp triggers the code, verifyOtp exchanges
        // it for an otpToken, and user/register with this device's own ID makes the device already
        // known.
        AppHost.http(API + "otp", "POST", null, "{\"phoneNumber\":\"" + phone + "\"}");
        String verified = AppHost.http(API + "verifyOtp", "POST", null,
                "{\"phoneNumber\":\"" + phone + "\",\"otp\":\"" + AppHost.smsOtp(phone) + "\"}");
        // (?s) lets .* cross line breaks, so the whole answer is replaced by the token's word
        // characters. An answer without the field comes back unchanged.
        String token = verified.replaceAll("(?s).*\"otpToken\":\"(\\w+)\".*", "$1");
        String reg = AppHost.http(API + "user/register", "POST", null, "{\"deviceId\":\"" + androidId
                + "_TALK_SECRET_ID\",\"gender\":\"female\",\"otpToken\":\"" + token + "\",\"phoneNumber\":\"" + phone + "\"}");
        return reg.replaceAll("(?s).*\"secret\":\"(\\w+)\".*", "$1");
    }

    /** The OTP dialog of a new device with the phone number typed and the code requested. */
    private OtpDialog otpRequested(String phone) throws Exception {
        menu();
        // A device with no stored account gets the OTP dialog once the menu screen starts.
        AppHost.await(() -> dialog() instanceof OtpDialog);
        OtpDialog otp = (OtpDialog) dialog();
        ((EditText) otp.findViewById(R.id.phoneNumber)).setText(phone);
        // otp1 requests the code. The wait ends when the backend holds one for this number.
        otp.findViewById(R.id.otp1).performClick();
        AppHost.await(() -> {
            try {
                return AppHost.smsOtp(phone) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return otp;
    }

    @Test
    public void a1_splashOpensMainScreenAfterThreeSeconds() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // After 2.5 s of main-looper time no activity has started. 0.5 s more reaches 3 s, and
        // only then is MenuActivity launched and the splash finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(intro).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void a2_newDeviceSignsUpWithOtpConsentsAndGender() throws Exception {
        OtpDialog otp = otpRequested("01023456789");
        EditText code = otp.findViewById(R.id.otp);
        code.setText(AppHost.smsOtp("01023456789"));
        otp.findViewById(R.id.otp2).performClick();
        // A correct code disables the code field, which is what this wait detects.
        AppHost.await(() -> !code.isEnabled());
        // OK waits for both consents
        ((CheckBox) otp.findViewById(R.id.check1)).setChecked(true);
        // With only the first consent ticked, OK leaves the dialog open. After the second is
        // ticked, OK replaces it with the gender dialog.
        otp.findViewById(R.id.okLayout).performClick();
        assertTrue(otp.isShowing());
        ((CheckBox) otp.findViewById(R.id.check2)).setChecked(true);
        otp.findViewById(R.id.okLayout).performClick();
        assertTrue(dialog() instanceof LoginDialog);

        dialog().findViewById(R.id.femaleOption).performClick();
        // Picking a gender registers the user; the stored Password becoming non-empty marks the
        // end of that call.
        AppHost.await(() -> !userInfo().getString("Password", "").isEmpty());
        assertEquals("female", userInfo().getString("Gender", null));
        assertEquals(androidId + "_TALK_SECRET_ID", userInfo().getString("Username", null));
        // the stand-in knows the user by the secret the app stored
        String availability = AppHost.http(API + "premium/availability", "GET", userInfo().getString("Password", null), null);
        // The new account holds 200 points, and the stored Password is accepted as the secret for
        // an authenticated call.
        assertTrue(availability, availability.contains("\"remainingPoints\":200"));
    }

    @Test
    public void a2_wrongOtpIsRefused() throws Exception {
        OtpDialog otp = otpRequested("01099990000");
        String right = AppHost.smsOtp("01099990000");
        EditText code = otp.findViewById(R.id.otp);
        // Picks a code certain to differ from the real one: 111111 if the real code happens to be
        // 000000, otherwise 000000.
        code.setText(right.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.otp2).performClick();
        AppHost.await(() -> "인증번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the field editable. Even with both consents ticked, OK then keeps the
        // OTP dialog and opens no gender dialog.
        assertTrue(code.isEnabled());
        ((CheckBox) otp.findViewById(R.id.check1)).setChecked(true);
        ((CheckBox) otp.findViewById(R.id.check2)).setChecked(true);
        otp.findViewById(R.id.okLayout).performClick();
        assertTrue(otp.isShowing());
        assertFalse(dialog() instanceof LoginDialog);
    }

    @Test
    public void a2_knownDeviceReRegistersWithoutOtp() throws Exception {
        // Registering this device ID over HTTP with female gender beforehand makes the device
        // already known to the backend.
        String secret = signedUpBefore("01011112222");
        menu();
        // The app re-registers by itself: the stored secret and gender match the earlier sign-up,
        // and no OTP dialog appears.
        AppHost.await(() -> !userInfo().getString("Password", "").isEmpty());
        assertEquals(secret, userInfo().getString("Password", null));
        assertEquals("female", userInfo().getString("Gender", null));
        assertFalse(dialog() instanceof OtpDialog);
    }

    @Test
    public void a3_pointsAndTicketInHeaderAndDrawerCountDown() throws Exception {
        String secret = signedUpBefore("01033334444");
        // Buys a 30-minute time ticket with the account's 200 points; the header then shows 50
        // left.
        AppHost.http(API + "shop/timetoken", "POST", secret, "{\"productId\":\"time_30m\"}");
        MenuActivity menu = menu();
        TextView[] header = {menu.findViewById(R.id.point), menu.findViewById(R.id.timeTicket)};
        AppHost.await(() -> "50".equals(header[0].getText().toString()));
        long left = Long.parseLong(header[1].getText().toString());
        // 30 minutes is 1800 s. Allowing under 10 s between purchase and display gives 1791 to
        // 1800.
        assertTrue("left " + left, left > 1790 && left <= 1800);
        // the drawer's header shows the same
        android.view.View nav = ((com.google.android.material.navigation.NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("50", ((TextView) nav.findViewById(R.id.point)).getText().toString());
        assertEquals(Long.toString(left), ((TextView) nav.findViewById(R.id.timeTicket)).getText().toString());
        // the premium config arrived with the login too
        assertEquals(3, PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs().size());

        // Ten seconds of looper time let the countdown run. The await then expects the display to
        // be at least 10 below its first value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.await(() -> Long.parseLong(header[1].getText().toString()) <= left - 10);
    }

    /** A listener of that type noting the name of each event it gets. */
    static <T> T noting(Class<T> type, List<String> events) {
        // Every call on the proxy is recorded by name and answered with null, so it suits
        // listeners whose methods return void or an object.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName());
            return null;
        }));
    }

    @Test
    public void loginAndPremiumCallsAnsweredWithAnErrorStatusReachTheirListenersAsFailures() {
        List<String> events = new ArrayList<>();
        // One 500 body is reused. Each handler sees Response.error, never a network failure, so
        // only the error-status branches run.
        ResponseBody error = ResponseBody.create(null, "status 500");
        StartupHandler startup = new StartupHandler();
        startup.setListener(noting(StartupResponseListener.class, events));
        // A null Call is passed, so on this path the callbacks must not touch the call object.
        startup.getResponseCallback().onResponse(null, Response.error(500, error));
        RegisterHandler register = new RegisterHandler();
        register.setListener(noting(LoginUserListener.class, events));
        register.getRegisterStatusCallback().onResponse(null, Response.error(500, error));
        register.getRegisterUserCallback().onResponse(null, Response.error(500, error));
        OtpHandler otp = new OtpHandler();
        otp.setListener(noting(OtpListener.class, events));
        otp.getResponseCallback().onResponse(null, Response.error(500, error));
        PremiumServiceAvailabilityHandler availability = new PremiumServiceAvailabilityHandler();
        availability.setListener(noting(PremiumServiceAvailabilityListener.class, events));
        availability.getResponseCallback().onResponse(null, Response.error(500, error));
        PremiumServiceConfigHandler config = new PremiumServiceConfigHandler();
        config.setListener(noting(PremiumServiceConfigListener.class, events));
        config.getResponseCallback().onResponse(null, Response.error(500, error));
        // Order follows the calls: RegisterHandler's two callbacks each end in onError, before the
        // OTP failure.
        assertEquals(Arrays.asList("onStartupFailure", "onError", "onError", "onOtpFailed", "onRequestFailed", "onConfigRequestFailed"), events);
    }

    @Test
    public void headerCountdownEndsWithTheScreen() throws Exception {
        String secret = signedUpBefore("01077778888");
        AppHost.http(API + "shop/timetoken", "POST", secret, "{\"productId\":\"time_30m\"}");
        // The controller is kept so the screen can later be taken through pause, stop and destroy.
        org.robolectric.android.controller.ActivityController<MenuActivity> screen = Robolectric.buildActivity(MenuActivity.class).setup();
        TextView ticket = screen.get().findViewById(R.id.timeTicket);
        // Waits until the ticket shows time left, so the countdown is running before the screen
        // closes.
        AppHost.await(() -> !"0".equals(ticket.getText().toString()));
        // the screen closed: its header no longer counts down
        screen.pause().stop().destroy();
        String shown = ticket.getText().toString();
        // Over two seconds of real time pass before AppHost.idle runs pending work. The text must
        // still equal what it showed at destroy.
        Thread.sleep(2100);
        AppHost.idle();
        assertEquals(shown, ticket.getText().toString());
    }
}
