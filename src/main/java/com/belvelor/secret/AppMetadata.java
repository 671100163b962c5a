/*
 * Holds app-wide static state for chat pairing and filters, and fills the shared request headers.
 * setHeaders writes three headers into HeaderUtil's map: the app id, a user token built from the
 * device's ANDROID_ID, and the first collected signature hash. It needs collectSignatures to have
 * added at least one entry.
 */
package com.belvelor.secret;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;

import com.belvelor.secret.service.HeaderUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class AppMetadata {
    public static String currencySymbol = Currency.getInstance(Locale.KOREA).getSymbol();
    public static String userId;
    public static String appId = "TALK_SECRET_ID";
    public static String appSecret;
    // 채팅 상대의 JID ("NONE": 상대 없음), 연결 필터 ("random"/"30"/"50", "random"/"male"/"female"/"foreigner")
    public static String partnerJid;
    public static String distanceFilter = "random";
    public static String genderFilter = "random";
    // "waiting" / "connected" / "disconnected"
    public static String chatState;
    public static boolean startupRequested = false;
    public static boolean isDebug = false;
    public static List<String> signatures = new ArrayList<>();

    public static void setHeaders(Context context) {
        String androidId = null;
        HeaderUtil.getHeaders().put("app_id", appId);

        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Example: an ANDROID_ID of abc gives the token abc_TALK_SECRET_ID.
        HeaderUtil.getHeaders().put("user_token", androidId + "_" + appId);

        collectSignatures(context);
        // Base64.DEFAULT ends its output with a newline, so the newline is stripped before the
        // value becomes a header. The list is appended to and never cleared, so calling setHeaders
        // again adds entries while index 0 keeps the first hash.
        HeaderUtil.getHeaders().put("signatures", signatures.get(0).replace("\n", ""));
    }

    private static void collectSignatures(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                // A fresh digest is made per signature. "SHA" selects SHA-1, which gives 20 bytes
                // and a 28-character Base64 string.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                String signatureString = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                signatures.add(signatureString);
            }
        } catch (Exception e) {
            // Any failure is only logged, and signatures keeps whatever entries were added before
            // it.
            e.printStackTrace(); // 실패 시 예외 처리
        }
    }
}
