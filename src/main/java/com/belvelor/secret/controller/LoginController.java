/*
 * Drives phone-based sign-up: requestOtp and verifyOtp send OTP requests, registerUser creates the
 * account, and checkUserExists asks the server about this device's user id. Each request gets a
 * new handler with this controller as its listener, and the controller passes OTP results to the
 * OtpListener and login results to the LoginListener when those are set. On successful
 * registration the returned secret, gender and token are saved to preferences and the secret is
 * added to the request headers before premium data is loaded. The user id is built as device id,
 * underscore, app id in three places, which must stay in the same form.
 */
package com.belvelor.secret.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.belvelor.secret.AppMetadata;
import com.belvelor.secret.NetworkUtils;
import com.belvelor.secret.controller.listeners.LoginListener;
import com.belvelor.secret.controller.listeners.OtpListener;
import com.belvelor.secret.service.HeaderUtil;
import com.belvelor.secret.service.RChatService;
import com.belvelor.secret.service.RChatServiceProvider;
import com.belvelor.secret.service.handler.login.LoginUserListener;
import com.belvelor.secret.service.handler.login.OtpHandler;
import com.belvelor.secret.service.handler.login.RegisterHandler;
import com.belvelor.secret.service.request.login.CheckUserRequest;
import com.belvelor.secret.service.request.login.OtpRequest;
import com.belvelor.secret.service.request.login.OtpVerifyRequest;
import com.belvelor.secret.service.request.login.RegisterUserRequest;
import com.belvelor.secret.service.response.login.OtpResponse;
import com.belvelor.secret.service.response.login.RegisterUserResponse;

public class LoginController implements LoginUserListener, OtpListener {

    /**
     * Existence results are not used by this controller.
     */
    @Override
    public void onUserExists() {

    }

    LoginListener loginListener;
    OtpListener otpListener;
    RChatService chatService;
    Context context;

    public LoginController(Context context) {
        chatService = RChatServiceProvider.getService();
        this.context = context;
    }

    public void setOtpListener(OtpListener otpListener) {
        this.otpListener = otpListener;
    }

    public void verifyOtp(String otp, String phone) {
        OtpHandler otpHandler = new OtpHandler();
        // The handler gets this controller as its listener, so any OTP result it reports goes
        // through the forwarding methods below.
        otpHandler.setListener(this);

        OtpVerifyRequest otpVerifyRequest = new OtpVerifyRequest();
        otpVerifyRequest.setOtp(otp);
        otpVerifyRequest.setPhoneNumber(phone);
        chatService.verifyOtp(otpVerifyRequest, HeaderUtil.getHeaders()).enqueue
                (otpHandler.getResponseCallback());
    }

    public void registerUser(String gender, String otpToken, String phoneNumber) {
        RegisterHandler registerHandler = new RegisterHandler();
        registerHandler.setListener(this);

        RegisterUserRequest registerUserRequest = new RegisterUserRequest();
        // The same device id plus underscore plus app id form is saved as Username in
        // onRegisterSuccess and sent by checkUserExists; changing one alone makes them differ.
        registerUserRequest.setDeviceId(NetworkUtils.getDeviceId(context)+ "_" + AppMetadata.appId);
        registerUserRequest.setGender(gender);
        registerUserRequest.setOtpToken(otpToken);
        registerUserRequest.setPhoneNumber(phoneNumber);
        registerUserRequest.setIpAddress(NetworkUtils.getIpAddress());
        //add new info
        registerUserRequest.setDevice(Build.MODEL);
        registerUserRequest.setOs(Build.VERSION.RELEASE);
        // Reads the stored push token from the ah_firebase preferences; if none has been stored,
        // the literal string default is sent.
        registerUserRequest.setFirebaseToken(context.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", "default"));

        chatService.createUser(registerUserRequest, HeaderUtil.getHeaders()).enqueue
                (registerHandler.getRegisterUserCallback());

    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void onError(String message) {
        // With no login listener set, the error is dropped.
        if (loginListener != null) {
            loginListener.onLoginError(message);
        }
    }

    @Override
    public void onOtpFailed() {
        if (otpListener != null) {
            // Forwarded only when an OTP listener is set; otherwise the failure is dropped.
            otpListener.onOtpFailed();
        }
    }

    @Override
    public void onOtpResponse(OtpResponse otpResponse, String phone) {
        if (otpListener != null) {
            otpListener.onOtpResponse(otpResponse, phone);
        }
    }

    public void requestOtp(String number) {
        OtpHandler otpHandler = new OtpHandler();
        otpHandler.setListener(this);

        OtpRequest otpRequest = new OtpRequest();
        otpRequest.setPhoneNumber(number);
        chatService.otp(otpRequest, HeaderUtil.getHeaders()).enqueue
                (otpHandler.getResponseCallback());
    }

    @Override
    public void onRegisterSuccess(RegisterUserResponse registerResponse) {
        SharedPreferences prefs = context.getSharedPreferences(
                "UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Username", NetworkUtils.getDeviceId(context) + "_" + AppMetadata.appId);
        editor.putString("Password", registerResponse.getSecret());
        editor.putString("Gender", registerResponse.getGender());
        editor.putString("Token", registerResponse.getToken());
        // commit writes the preferences synchronously, so the credentials are stored before the
        // premium requests below start.
        editor.commit();

        // The secret goes into the header map before the premium requests below are built from
        // HeaderUtil.getHeaders().
        HeaderUtil.getHeaders().put("user_secret", registerResponse.getSecret());

        PremiumServiceController premiumServiceController = new PremiumServiceController();
        // Both premium loads run without a UI listener, so they only fill the shared premium data
        // objects.
        premiumServiceController.checkAvailability();
        premiumServiceController.loadConfig();

        if (loginListener != null) {
            loginListener.onLoginSuccess();
        }
    }

    public void checkUserExists() {
        RegisterHandler registerHandler = new RegisterHandler();
        // An anonymous listener is used instead of this controller, so a check never runs the
        // credential saving in onRegisterSuccess.
        registerHandler.setListener(new LoginUserListener() {
            @Override
            public void onUserExists() {
            }

            @Override
            public void onError(String message) {
                //TODO Error Handling
                loginListener.onLoginSuccess();
            }

            @Override
            public void onRegisterSuccess(RegisterUserResponse response) {
                //TODO Error Handling if user does not exist
                loginListener.onLoginError(null);
            }
        });

        CheckUserRequest checkUserRequest = new CheckUserRequest();
        checkUserRequest.setUserId(NetworkUtils.getDeviceId(context)+ "_" + AppMetadata.appId);
        chatService.checkUser(checkUserRequest, HeaderUtil.getHeaders()).enqueue
                (registerHandler.getRegisterStatusCallback());
    }
}
