// The run command (README): plays the host of the app com.belvelor.secret. Starts the stand-in server, launches
// IntroActivity as Android's launcher would, follows it to MenuActivity after its 3 s, and signs up against the
// stand-in as a user does (phone number, the OTP read from the "SMS", two consents, gender). Each screen is written to
// target/screens/*.png and its texts to the console.
//   mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelor.secret.IntroActivity;
import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.R;
import com.belvelor.secret.UI.LoginDialog;
import com.belvelor.secret.UI.OtpDialog;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    private int shot;

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(RunApp.class).wasSuccessful() ? 0 : 1);
    }

    private void show(View root, String name) throws Exception {
        AppHost.idle();
        String file = AppHost.screenshot(root, String.format("%02d-%s", ++shot, name)).getPath();
        System.out.println("== " + name + "  (" + file + ")");
        for (String text : AppHost.texts(root)) System.out.println("   " + text);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void run() throws Exception {
        AppHost.prepare("5f2a9c01d3e4b7a8");

        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        show(intro.getWindow().getDecorView(), "splash");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(intro).getNextStartedActivity();
        System.out.println("-> after 3 s: " + next.getComponent().getShortClassName() + (intro.isFinishing() ? ", splash finished" : ""));

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        AppHost.await(() -> dialog() instanceof OtpDialog && dialog().isShowing());
        show(menu.getWindow().getDecorView(), "main");

        Dialog otp = dialog();
        String phone = "010-2345-6789";
        ((EditText) otp.findViewById(R.id.phoneNumber)).setText(phone);
        otp.findViewById(R.id.otp1).performClick();
        String code = null;
        for (int i = 0; i < 250 && code == null; i++, Thread.sleep(20)) {
            AppHost.idle();
            code = AppHost.smsOtp(phone);
        }
        System.out.println("-> SMS to " + phone + ": " + code);
        EditText otpField = otp.findViewById(R.id.otp);
        otpField.setText(code);
        otp.findViewById(R.id.otp2).performClick();
        AppHost.await(() -> !otpField.isEnabled());
        ((CheckBox) otp.findViewById(R.id.check1)).setChecked(true);
        ((CheckBox) otp.findViewById(R.id.check2)).setChecked(true);
        show(otp.getWindow().getDecorView(), "otp");
        otp.findViewById(R.id.okLayout).performClick();

        AppHost.await(() -> dialog() instanceof LoginDialog);
        Dialog gender = dialog();
        show(gender.getWindow().getDecorView(), "gender");
        gender.findViewById(R.id.maleOption).performClick();

        TextView point = menu.findViewById(R.id.point);
        AppHost.await(() -> !menu.getSharedPreferences("UserInfo", 0).getString("Token", "").isEmpty()
                && !"0".equals(point.getText().toString()) && point.getText().length() > 0);
        show(menu.getWindow().getDecorView(), "main-logged-in");
        // the user closes the first-login hint and opens the drawer (☰)
        menu.findViewById(R.id.dimCloseLayout).performClick();
        menu.findViewById(R.id.naviLayout).performClick();
        for (int i = 0; i < 60; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        show(menu.getWindow().getDecorView(), "drawer");

        // the app's data cleared (a reinstall): the stand-in knows this device, so it re-registers without an OTP
        String secret = menu.getSharedPreferences("UserInfo", 0).getString("Password", null);
        menu.getSharedPreferences("UserInfo", 0).edit().clear().commit();
        menu.finish();
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        TextView againPoint = again.findViewById(R.id.point);
        AppHost.await(() -> !again.getSharedPreferences("UserInfo", 0).getString("Password", "").isEmpty()
                && againPoint.getText().toString().equals(point.getText().toString()));
        System.out.println("-> relaunched with cleared data: known device re-registered"
                + (secret.equals(again.getSharedPreferences("UserInfo", 0).getString("Password", null)) ? " (same account)" : "")
                + (dialog() instanceof OtpDialog && dialog().isShowing() ? ", OTP asked" : ", no OTP asked"));
        show(again.getWindow().getDecorView(), "main-known-device");
    }
}
