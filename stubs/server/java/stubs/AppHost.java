// Stands in for the parts of Android that the app (com.belvelor.secret) relies on and Robolectric leaves out: the
// package's signing certificate, ANDROID_ID, the Play Store with Play services' advertising-id service, the manifest's
// Picasso provider, bindService starting XMPPService (BIND_AUTO_CREATE) and handing its binder over; plus what a user
// sees: each screen as a PNG and its texts.
// Used by the run command (RunApp) and the app's tests, inside a Robolectric sandbox.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvelor.secret.xmpp.XMPPService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public final class AppHost {
    private static ServiceController<XMPPService> xmpp;
    /** JVM-wide: ends the chat connection of the app that the last prepare() set up (in whichever sandbox). */
    private static final String APP_CHAT = "stubs.AppHost.chat";

    private AppHost() {
    }

    /** The device as the app finds it on a phone: its id, its signed package, its providers and its chat service. */
    public static void prepare(String androidId) throws Exception {
        // a new test is a new run of the app: the previous run's chat connection ends with its process
        Runnable previous = (Runnable) System.getProperties().remove(APP_CHAT);
        if (previous != null) previous.run();
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // an installed package always carries the certificate it was signed with (a debug certificate here)
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("CN=Android Debug,O=Android,C=US".getBytes(StandardCharsets.UTF_8))};
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.belvelor.secret.com.squareup.picasso");
        // a phone that runs the app has the Play Store, and Play services' advertising-id service answers the device's id
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        String adId = UUID.randomUUID().toString();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        if (code == 1) reply.writeString(adId);
                        else reply.writeInt(0);  // ad tracking not limited
                        return true;
                    }
                });
        System.getProperties().put(APP_CHAT, (Runnable) XMPPService.client::disconnect);
        xmpp = Robolectric.buildService(XMPPService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XMPPService.class),
                xmpp.get().onBind(new Intent(app, XMPPService.class)));
    }

    /** Runs the main thread's due work; a first bindService creates the service, as BIND_AUTO_CREATE does. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (xmpp != null && shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getName().startsWith("com.belvelor.secret."))) {
            ServiceController<XMPPService> c = xmpp;
            xmpp = null;
            c.create();
        }
    }

    /** Lets the network and the main thread work until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++, Thread.sleep(20)) {
            idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    /** The OTP the stand-in "sent by SMS" to phone, read as the user reads it. */
    public static String smsOtp(String phone) throws Exception {
        String body = get("https://chat-backend.example/api/test/otp?phone=" + phone);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"otp\"\\s*:\\s*\"(\\d+)\"").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    public static String get(String url) throws Exception {
        return http(url, "GET", null, null);
    }

    /** One request to the stand-in; secret (if any) as the user_secret header. */
    public static String http(String url, String method, String secret, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (secret != null) c.setRequestProperty("user_secret", secret);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts a user sees in root, in drawing order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Writes the window's picture to target/screens/name.png (NATIVE graphics) and returns the file. */
    public static File screenshot(View root, String name) throws Exception {
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        if (!(root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)
                || ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type != android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            // a dialog's window: as wide as a dialog theme makes it on a phone (90 % of 720 px)
            root.measure(View.MeasureSpec.makeMeasureSpec(648, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        root.jumpDrawablesToCurrentState();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
