/*
 * Runs a phone-number sign-in inside a dialog. The user sends a one-time code to a number and then
 * verifies it. Once a verified response is held and both consent boxes are ticked, OK passes that
 * response and the number to the outer listener. The dialog registers itself as the controller's
 * OtpListener, so onOtpResponse and onOtpFailed lock and unlock the inputs, while the listener
 * given to setListener hears only the final result or a close.
 */
package com.belvelor.secret.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.R;
import com.belvelor.secret.WebViewActivity;
import com.belvelor.secret.controller.LoginController;
import com.belvelor.secret.controller.listeners.OtpListener;
import com.belvelor.secret.service.response.login.OtpResponse;

/**
 * Otp Dialog UI
 */
public class OtpDialog extends Dialog implements android.view.View.OnClickListener, OtpListener {
    public Activity activity;

    private EditText phoneNumberField, otpField;
    private LinearLayout otpSendLayout, otpVerifyLayout;
    private CheckBox termsCheckBox, privacyCheckBox;
    /**
     * Stays null until a "200" response carrying a token arrives; OK does nothing while it is
     * null.
     */
    private OtpResponse otpResponse;

    /**
     * Receives the final outcome; it must be set before close or OK is pressed, since both
     * dereference it without a check.
     */
    OtpListener listener;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    public OtpDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
    }

    public void setListener(OtpListener l) {
        listener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.otp_dialog);

        // Back and outside touches cannot close the dialog, so inside it only close and a
        // completed OK leave, and each reports to listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        phoneNumberField = (EditText) findViewById(R.id.phoneNumber);
        otpField = (EditText) findViewById(R.id.otp);

        otpSendLayout = (LinearLayout) findViewById(R.id.otp1);
        otpSendLayout.setOnClickListener(this);

        otpVerifyLayout = (LinearLayout) findViewById(R.id.otp2);
        otpVerifyLayout.setOnClickListener(this);

        termsCheckBox = (CheckBox) findViewById(R.id.check1);
        privacyCheckBox = (CheckBox) findViewById(R.id.check2);

        findViewById(R.id.closeLayout).setOnClickListener(this);
        findViewById(R.id.okLayout).setOnClickListener(this);

        findViewById(R.id.checkText1).setOnClickListener(this);
        findViewById(R.id.checkText2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // A new controller is built on every click, even for the links and close. The host must be
        // a MenuActivity, because this cast runs before the switch and any click would throw
        // otherwise.
        LoginController controller = new LoginController(activity);
        controller.setLoginListener((MenuActivity) activity);
        controller.setOtpListener(this);

        switch (v.getId()) {

        case R.id.closeLayout:
            // Reports to the outer listener, not to this dialog's own onOtpFailed, so the inputs
            // are not unlocked before dismissal.
            listener.onOtpFailed();
            dismiss();
            break;

        case R.id.okLayout:

            if (otpResponse != null) {
                // With either box unticked, OK is ignored silently and the dialog stays open.
                if (termsCheckBox.isChecked() && privacyCheckBox.isChecked()) {
                    listener.onOtpResponse(otpResponse, phoneNumberField.getText().toString());
                    dismiss();
                }
            }

            break;
        case R.id.checkText1:

            // Opens the terms page over the dialog, which stays open behind it.
            activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", "service"));
            break;

        case R.id.checkText2:

            activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", "privacy"));
            break;

        case R.id.otp1:
            controller.requestOtp(phoneNumberField.getText().toString());

            // The number field and send button are locked after one request, so the number later
            // passed on matches the one the OTP was sent to; a failed request unlocks them.
            phoneNumberField.setEnabled(false);
            otpSendLayout.setEnabled(false);
            otpSendLayout.setBackgroundColor(activity.getResources().getColor(R.color.gray300));

            break;

        case R.id.otp2:
            // The number sent with the code is the one locked at request time, because the field
            // stays disabled after a request.
            controller.verifyOtp(otpField.getText().toString(), phoneNumberField.getText().toString());
            break;

        default:
            break;
        }
    }

    @Override
    public void onOtpResponse(OtpResponse response, String number) {
        // A code other than "200" shows the server message and unlocks the number; a "200"
        // without a token changes nothing.
        if (response.getCode().equals("200")) {
            if (response.getOtpToken() != null) {
                // Keeping the response and locking the code field and verify button stops a second
                // verification once a token is held.
                otpResponse = response;
                otpField.setEnabled(false);
                otpVerifyLayout.setEnabled(false);
                otpVerifyLayout.setBackgroundColor(activity.getResources().getColor(R.color.gray300));
            }
        } else {
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
            onOtpFailed();
        }

    }

    @Override
    public void onOtpFailed() {
        // Undoes only the send-side lock from a request; the code field and verify button keep
        // whatever state they had.
        phoneNumberField.setEnabled(true);
        otpSendLayout.setEnabled(true);
        otpSendLayout.setBackgroundColor(activity.getResources().getColor(R.color.app_blue));
    }

}
