/*
 * One shared source for the values that go into ad requests. App code, user id and device model
 * come from DeviceInfo. Age and sex are read straight from the preference keys that
 * DeviceInfo.saveUserData writes. The token has its own preference key. A set of rewarded ad
 * indexes is kept in memory only, for the life of the process.
 */
package kr.mibemex.offerwall_sdk.model;

import android.content.Context;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kr.mibemex.offerwall_sdk.device.DeviceInfo;
import kr.mibemex.offerwall_sdk.util.ResourceUtils;

/**
 * 광고 요청에 쓰는 설정: DeviceInfo 가 저장한 사용자 정보를 읽음
 */
public class SdkSettings {
    private static final SdkSettings instance = new SdkSettings();

    /** 참여 즉시 보상된 광고 */
    private final Set<String> rewardedAds = new HashSet<>();

    public static SdkSettings getInstance() {
        return instance;
    }

    public String getAppCode(Context context) {
        return DeviceInfo.getInstance().getAppCode(context);
    }

    public String getUserId(Context context) {
        return DeviceInfo.getInstance().getUserId(context);
    }

    public String getDeviceModel() {
        return DeviceInfo.getInstance().getDeviceId();
    }

    public int getAge(Context context) {
        // Gives 0 when no age was ever saved.
        return ResourceUtils.getPreferences(context).getInt("pref_key_age", 0);
    }

    public String getSex(Context context) {
        String sex = ResourceUtils.getPreference(context, "pref_key_sex");
        // A stored "NONE" becomes an empty string, so no sex value is sent for it.
        return "NONE".equals(sex) ? "" : sex;
    }

    public String getCountry(Context context) {
        // The context is not used; the country comes from the default locale, for example "KR".
        return Locale.getDefault().getCountry();
    }

    public String getToken(Context context) {
        return ResourceUtils.getPreference(context, "pref_key_token");
    }

    public void setToken(Context context, String token) {
        ResourceUtils.getEditor(context).putString("pref_key_token", token).apply();
    }

    public void addRewardedAd(String adsIdx) {
        // The set ignores an index that is already present.
        rewardedAds.add(adsIdx);
    }
}
