/*
 * Helpers for a web-based offerwall. One method starts the offerwall activity with the user key,
 * media code and screen mode; others build the page address, its form-encoded POST body and the
 * javascript: URLs used to call page functions. Device identifiers are read so that a refusal or a
 * missing value gives an empty string. CPI offers reported by the page are kept as a JSON array in
 * private preferences, one entry per package. A worker thread later posts each entry whose package
 * is now installed and drops it once the server answers 200.
 */
package net.torleza.sdk;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ixvofen.naswall.NASWallAdvertisingIdClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Flex 오퍼월의 도구 모음: 오퍼월 화면 시작, 페이지 주소와 POST 본문, 페이지 함수를 부르는 JS, 기기 식별값,
 * CPI 기록과 설치 확인, 인터넷 연결 확인.
 */
public final class FlexTools {
    /**
     * Name of the preferences file that holds the chosen Google account under "google" and the CPI
     * list under "cpi".
     */
    private static final String PREFS = "net.torleza.sdk";
    /**
     * Base of every request: the offerwall page itself and, with "cpi" appended, the install
     * report endpoint.
     */
    private static final String BASE_URL = "https://flex-offerwall.example/";

    /** 구글 계정 선택 화면의 안내 문구 */
    public static String accountChooserTitle = "포인트 적립에 사용할 구글 계정을 선택해 주세요.";
    /** 권한이 거부되었을 때의 안내 문구 */
    public static String permissionDeniedText = "권한을 허용해야 오퍼월을 이용할 수 있습니다.";

    private FlexTools() {
    }

    /** 오퍼월 화면을 연다. flexCode 는 매체 코드(없으면 null), screenMode 는 PORTRAIT/LANDSCAPE/SENSOR */
    public static void FlexAdList(Context context, String flexCode, String userKey, String screenMode) {
        // Extras are put under these exact keys. A null flexCode is stored as a null extra.
        Intent intent = new Intent(context, FlexOfferwall.class);
        intent.putExtra("flexcode", flexCode);
        intent.putExtra("ScreenMode", screenMode);
        intent.putExtra("userkey", userKey);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws. A caller that is an Activity keeps the new
        // screen in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String offerwallUrl() {
        return BASE_URL;
    }

    /**
     * Every value passes through enc, so a null becomes an empty field rather than the text
     * "null". For example, userKey "a b", flexCode null and screenMode "PORTRAIT" give
     * userkey=a+b&flexcode=&screen=PORTRAIT, followed by the package and ANDROID_ID.
     */
    public static String offerwallPostBody(Context context, String userKey, String screenMode, String flexCode) {
        return "userkey=" + enc(userKey) + "&flexcode=" + enc(flexCode) + "&screen=" + enc(screenMode)
                + "&pkg=" + enc(context.getPackageName()) + "&aid=" + enc(getAid(context));
    }

    // 페이지 함수를 부르는 JS
    public static String jsOpenUrl(String callbackUrl) {
        // The URL is placed as given between single quotes in a location.href assignment, so the
        // WebView navigates to it from inside the page.
        return "javascript:location.href='" + callbackUrl + "'";
    }

    /**
     * jsPositive, jsNegative and jsNeutral only prefix the page's own script, so "ok()" becomes
     * "javascript:ok()".
     */
    public static String jsPositive(String js) {
        return "javascript:" + js;
    }

    public static String jsNegative(String js) {
        return "javascript:" + js;
    }

    public static String jsNeutral(String js) {
        return "javascript:" + js;
    }

    public static String jsPermissionDenied() {
        return "javascript:permissionDenied()";
    }

    public static String jsPermissionGranted() {
        return "javascript:permissionGranted()";
    }

    public static String jsPagePause() {
        return "javascript:pagePause()";
    }

    public static String jsPageResume() {
        return "javascript:pageResume()";
    }

    public static String jsBackKey() {
        return "javascript:backKey()";
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSerial(Context context) {
        try {
            // On Android 8 and later Build.getSerial needs a permission and throws
            // SecurityException without it; the catch turns that into an empty string. Older
            // versions read the Build.SERIAL field.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAid(Context context) {
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the value is unset; callers get an empty
        // string instead.
        return aid == null ? "" : aid;
    }

    /** 고른 구글 계정, 없으면 기기의 첫 구글 계정 */
    @SuppressLint("MissingPermission")
    public static String getEmail(Context context) {
        // An account saved through someAction("google", ...) wins. The AccountManager lookup runs
        // only when no account is saved.
        String email = prefs(context).getString("google", "");
        if (!email.equals("")) {
            return email;
        }
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            // The first account of type com.google is used. No accounts, or any exception from the
            // lookup, give an empty string.
            return accounts.length > 0 ? accounts[0].name : "";
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from Android 8 and getDeviceId before it. Both may return null or
            // throw without permission, and either case ends as an empty string.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** 광고 ID: 바인더 조회라 메인 스레드가 아닐 때만(JS 브리지 스레드) 읽는다. 추적 제한이면 빈 값 */
    public static String getAdid(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return "";
        }
        try {
            NASWallAdvertisingIdClient.AdInfo info = NASWallAdvertisingIdClient.fetchAdInfo(context);
            // A limit-ad-tracking setting and a null ID both give an empty string, as does any
            // failure of the lookup.
            return info.isLimitAdTrackingEnabled() || info.getId() == null ? "" : info.getId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * toast: msg 를 띄운다. get_cpi: 기록된 CPI 목록(JSON). google: 고른 구글 계정을 저장한다. get_google: 저장된 계정.
     */
    public static String someAction(Context context, String action, String msg, String extra) {
        switch (action) {
            case "toast":
                // Nothing is shown for a null or empty message. The application context ties the
                // toast to no caller's lifetime.
                if (msg != null && !msg.equals("")) {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                return "";
            case "get_cpi":
                // With nothing recorded yet this is "[]", so callers can always parse the result
                // as a JSONArray.
                return prefs(context).getString("cpi", "[]");
            case "google":
                // A null message is stored as an empty string, but the return value is the message
                // as passed, null included.
                prefs(context).edit().putString("google", msg == null ? "" : msg).apply();
                return msg;
            case "get_google":
                return prefs(context).getString("google", "");
            default:
                return "";
        }
    }

    /** 페이지가 알려 준 CPI 광고(설치할 앱 패키지, 마켓 링크, 적립 파라미터)를 기록한다. 같은 패키지는 새 기록으로 바꾼다 */
    public static synchronized void saveCpi(Context context, String scheme, String link, String param) {
        try {
            // Removing first keeps at most one entry per package: saving "com.a" twice leaves only
            // the second link and param.
            removeCpi(context, scheme);
            // This read comes after removeCpi has written, inside the class-wide lock that
            // removeCpi also takes, so concurrent saves cannot drop each other's entries.
            JSONArray list = new JSONArray(someAction(context, "get_cpi", "", ""));
            list.put(new JSONObject().put("scheme", scheme).put("link", link).put("param", param));
            // commit rather than apply: the write reaches disk before the method returns.
            prefs(context).edit().putString("cpi", list.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 기록된 CPI 중 설치가 끝난 앱을 서버에 알리고, 알린 것은 기록에서 지운다 (네트워크라 작업 스레드에서) */
    public static void reportInstalledCpi(Context context) {
        // The thread captures only the application context, so an Activity passed in is not held
        // while the network calls run.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop walks this parsed copy. removeCpi rewrites the stored list, so
                    // removals do not shift the indexes used here.
                    JSONArray list = new JSONArray(someAction(app, "get_cpi", "", ""));
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject cpi = list.getJSONObject(i);
                        // report runs only for installed packages, and an entry is removed only
                        // when report returns true. A non-200 answer leaves the entry for a later
                        // call, while an exception ends the whole pass.
                        if (isInstalled(app, cpi.optString("scheme")) && report(cpi)) {
                            removeCpi(app, cpi.optString("scheme"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static String checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network and a network not yet connected all
        // answer "no".
        return info != null && info.isConnected() ? "ok" : "no";
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // flags 0 ask for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean report(JSONObject cpi) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + "cpi").openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // param is sent as stored and only scheme is encoded here. For example, param "uid=7"
            // and scheme "com.a" give uid=7&scheme=com.a.
            String body = cpi.optString("param") + "&scheme=" + enc(cpi.optString("scheme"));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // Only HTTP 200 counts as reported; any other status, other 2xx codes included,
            // returns false.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Shares the class lock with saveCpi, which calls it while already holding that lock. Java
     * monitors are reentrant, so the nested call proceeds.
     */
    private static synchronized void removeCpi(Context context, String scheme) throws Exception {
        JSONArray list = new JSONArray(someAction(context, "get_cpi", "", ""));
        JSONArray kept = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            // Every entry with that package is dropped, duplicates included. An entry without a
            // scheme reads as empty and is kept unless scheme is empty.
            if (!list.getJSONObject(i).optString("scheme").equals(scheme)) {
                kept.put(list.getJSONObject(i));
            }
        }
        prefs(context).edit().putString("cpi", kept.toString()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String enc(String value) {
        try {
            // A null value is encoded as an empty string. The catch covers the checked
            // UnsupportedEncodingException, which UTF-8 does not raise.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
