/*
 * Keeps device and user data for the offerwall. One shared instance holds a point total in memory,
 * while the user id, age and sex are written to the SDK preferences through ResourceUtils and read
 * back later; SdkSettings reads the same keys. The app code comes from manifest meta-data. Static
 * helpers report install state, carrier name and active network type from system services, and
 * give an empty string when a service or value is missing.
 */
package kr.mibemex.offerwall_sdk.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import kr.mibemex.offerwall_sdk.IveOfferwall;
import kr.mibemex.offerwall_sdk.util.ResourceUtils;

/**
 * 매체(앱) 코드, 사용자 정보, 단말 정보
 */
public class DeviceInfo {
    /** 앱 매니페스트 application 의 meta-data 이름 */
    public static final String META_APP_CODE = "kr.mibemex.offerwall_sdk.APP_CODE";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DeviceInfo instance = new DeviceInfo();

    /**
     * Lives only in memory, so it starts at 0 in each new process, unlike the user data kept in
     * preferences.
     */
    private long point = 0;

    public static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * getSex() must not be null because name() is called on it; the enum name is stored, and
     * SdkSettings.getSex turns "NONE" into an empty string.
     */
    public void saveUserData(Context context, IveOfferwall.UserData userData) {
        ResourceUtils.getEditor(context)
                .putString("pref_key_user_id", userData.getUserId())
                .putInt("pref_key_age", userData.getAge())
                .putString("pref_key_sex", userData.getSex().name())
                .apply();
    }

    public void setUserId(Context context, String userId) {
        ResourceUtils.getEditor(context).putString("pref_key_user_id", userId).apply();
    }

    public String getUserId(Context context) {
        return ResourceUtils.getPreference(context, "pref_key_user_id");
    }

    /**
     * Gives "" when the package is not found or there is no meta-data bundle; a bundle without the
     * key gives the text "null" through String.valueOf.
     */
    public String getAppCode(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? "" : String.valueOf(meta.get(META_APP_CODE));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 서버에 dvc 로 보내는 단말 값 */
    public String getDeviceId() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public long getPoint() {
        return point;
    }

    /**
     * Any exception, not only NameNotFoundException, counts as not installed.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The type name is the active network's label, such as "WIFI" or "MOBILE", and "" when
        // nothing is active.
        return info == null ? "" : info.getTypeName();
    }
}
