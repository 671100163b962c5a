/*
 * Holds the ad session as static state shared by the whole process. init captures the application
 * context, the cached advertising id, and the partner and publisher numbers from manifest
 * meta-data, then starts a background refresh of the advertising id. showAdsyncList copies the
 * current values into the list activity's intent, so init and setUserId need to run first, or
 * those extras go out unset. AES_Util reads the partner number through getPartnerNo. A guard flag
 * keeps the list from opening twice until setIsStartedAdList or destroy clears it.
 */
package com.brabelor.lib;

import com.ixvofen.naswall.NASWallAdvertisingIdClient;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.brabelor.R;

/**
 * Adsync 세션: 로그인 때 init/setUserId, 상점에서 showAdsyncList 로 광고 목록(AdSyncList)을 연다.
 * 제휴사 번호와 매체 번호는 앱 manifest 의 meta-data (brabelor_partner_no, brabelor_pub_idx) 에서 읽는다.
 */
public class BrabelorSession {

    /** 목록 닫기 버튼 이미지 (비트맵) */
    public static int mCloseBtnId = R.drawable.as2_sdk_btn_close;

    private static Context sContext;
    private static String sUserId;
    private static String sPartnerNo;
    private static String sPubIdx;
    /**
     * Volatile because the worker thread in init writes it while showAdsyncList reads it on the
     * caller's thread; it starts empty and keeps the cached value until a fetch succeeds.
     */
    private static volatile String sAdId = "";
    private static boolean sIsStartedAdList = false;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(sContext);
        // The cached id is loaded first, so a list opened before the fetch finishes still gets the
        // last known value instead of an empty one.
        sAdId = pref.getString("pref_key_adver_id", "");

        try {
            Bundle meta = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getInt returns 0 for a missing key, so an absent number becomes the string
            // "0".
            sPartnerNo = String.valueOf(meta.getInt("brabelor_partner_no"));
            sPubIdx = String.valueOf(meta.getInt("brabelor_pub_idx"));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Failed to load meta-data: " + e.getMessage());
        }

        // 광고 ID 는 서비스 연결을 기다려야 하므로 작업 스레드에서 읽어 저장한다 (목록이 같은 값인지 확인한다)
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String adId = NASWallAdvertisingIdClient.fetchAdInfo(sContext).getId();
                    if (adId != null) {
                        sAdId = adId;
                        pref.edit().putString("pref_key_adver_id", adId).apply();
                    }
                } catch (Exception e) {
                    LogUtil.e("advertising id: " + e.getMessage());
                }
            }
        }).start();
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void showAdsyncList(Activity activity) {
        // 목록이 뜨기 전(AdSyncList.onCreate)에 다시 눌리면 한 번만 연다
        if (sIsStartedAdList) return;
        sIsStartedAdList = true;

        Intent intent = new Intent(activity, AdSyncList.class);
        intent.putExtra("com.brabelor.advertising_id", sAdId);
        intent.putExtra("com.brabelor.partner_no", sPartnerNo);
        intent.putExtra("com.brabelor.pub_idx", sPubIdx);
        intent.putExtra("com.brabelor.uid_num", sUserId);
        // The same user id fills both the uid number extra and the customer id extra.
        intent.putExtra("com.brabelor.cust_id", sUserId);
        intent.putExtra("com.brabelor.device_id", Utils.getDeviceId(activity));
        intent.putExtra("com.brabelor.title", activity.getString(R.string.as2_sdk_title));
        activity.startActivity(intent);
    }

    public static void setIsStartedAdList(boolean started) {
        sIsStartedAdList = started;
    }

    public static void destroy() {
        sIsStartedAdList = false;
    }

    static String getPartnerNo() {
        return sPartnerNo;
    }
}
