/*
 * Dialog that asks the user to pick a gender and then registers them. onCreate inflates the three
 * option views and routes their clicks to onClick. onClick passes the gender string, the stored
 * OTP token and the phone number to a LoginController whose listener is the hosting MenuActivity,
 * then closes the dialog.
 */
package com.belvelor.secret.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.belvelor.secret.MenuActivity;
import com.belvelor.secret.R;
import com.belvelor.secret.controller.LoginController;

public class LoginDialog extends Dialog implements android.view.View.OnClickListener {

  public Activity activity;
  LinearLayout maleOption;
  LinearLayout femaleOption;
  LinearLayout foreignerOption;
  private String otpToken;
  private String phoneNumber;

  public LoginDialog(Context context, int themeResId) {
    super(context, themeResId);

    // The context has to be an Activity, and onClick further casts it to MenuActivity.
    this.activity = (Activity) context;
  }

  /**
   * The OTP token and phone number must be set before a click, or registration gets nulls.
   */
  public void setOtpToken(String otpToken) {
    this.otpToken = otpToken;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  @Override
  public void onClick(View v) {

    // A new controller is created on each click, with the hosting activity as its login listener.
    LoginController loginController = new LoginController(activity);
    loginController.setLoginListener((MenuActivity) activity);

    switch (v.getId()) {
      case R.id.maleOption:
        // The same gender strings that SettingsActivity compares the stored Gender value against.
        loginController.registerUser("male", otpToken, phoneNumber);
        break;
      case R.id.femaleOption:
        loginController.registerUser("female", otpToken, phoneNumber);
        break;
      case R.id.foreignerOption:
        loginController.registerUser("foreigner", otpToken, phoneNumber);
        break;
      default:
        break;
    }
    // Runs after every click, including ids other than the three options.
    dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-title feature has to be requested before setContentView, or Android throws.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.login_dialog);

    maleOption = (LinearLayout) findViewById(R.id.maleOption);
    femaleOption = (LinearLayout) findViewById(R.id.femaleOption);
    foreignerOption = (LinearLayout) findViewById(R.id.foreignerOption);
    maleOption.setOnClickListener(this);
    femaleOption.setOnClickListener(this);
    foreignerOption.setOnClickListener(this);

    // Touches outside the dialog do not close it, so the user has to pick an option; the back key
    // can still cancel, as cancelable is not changed here.
    this.setCanceledOnTouchOutside(false);

  }

}
