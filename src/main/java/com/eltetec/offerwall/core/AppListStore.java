package com.eltetec.offerwall.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eltetec.offerwall.util.point.model.EltetecAdPointInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Values the offerwall keeps between screens (SharedPreferences): the site code given to init
 * (it is also the page, vendor and project id), the app name, the key of the offer in progress,
 * the app keys to leave out of the next offer list (installed / hidden) and the last ad point
 * answer.
 */
public class AppListStore {
    private static final String PREFS = "eltetec_offerwall";
    private static final String SITE_CODE = "site_code";
    private static final String APP_NAME = "app_name";
    private static final String CURRENT_KEY = "current_key";
    private static final String INSTALLED = "installed_list";
    private static final String HIDDEN = "hidden_list";
    private static final String POINT = "point";
    private static final String POINT_TIME = "point_time";
    private static final String TERMS_AGREED = "terms_agreed";
    private static final String MOBILE_TAB = "mobile_tab_checked";
    /** A saved ad point answer is used for this long. */
    private static final long POINT_LIFETIME_MS = 10 * 60 * 1000;

    private static final AppListStore instance = new AppListStore();

    public static AppListStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public void setSiteCode(Context context, String siteCode) {
        putString(context, SITE_CODE, siteCode);
    }

    public void setAppName(Context context, String appName) {
        putString(context, APP_NAME, appName);
    }

    public String getPageId(Context context) {
        return getString(context, SITE_CODE);
    }

    public String getVendorId(Context context) {
        return getString(context, SITE_CODE);
    }

    public String getProjectId(Context context) {
        return getString(context, SITE_CODE);
    }

    public boolean isTermsAgreed(Context context) {
        return prefs(context).getBoolean(TERMS_AGREED, false);
    }

    public void setTermsAgreed(Context context, boolean agreed) {
        prefs(context).edit().putBoolean(TERMS_AGREED, agreed).apply();
    }

    public boolean isMobileTabChecked(Context context) {
        return prefs(context).getBoolean(MOBILE_TAB, false);
    }

    public void setMobileTabChecked(Context context, boolean checked) {
        prefs(context).edit().putBoolean(MOBILE_TAB, checked).apply();
    }

    /** Key of the offer whose participation is in progress ("" when none). */
    public void setCurrentKey(Context context, String appKey) {
        putString(context, CURRENT_KEY, appKey);
    }

    public String getCurrentKey(Context context) {
        return getString(context, CURRENT_KEY);
    }

    public ArrayList<String> getInstalledList(Context context) {
        return getList(context, INSTALLED);
    }

    public ArrayList<String> getHiddenList(Context context) {
        return getList(context, HIDDEN);
    }

    /** The offer's app is installed already (code 11): left out of the next list. */
    public void addToInstalledList(Context context, String appKey) {
        addToList(context, INSTALLED, appKey);
    }

    /** The offer may not be joined (codes 21-23): left out of the next list. */
    public void addToHiddenList(Context context, String appKey) {
        addToList(context, HIDDEN, appKey);
    }

    public void addApp(Context context, String appKey) {
        addToInstalledList(context, appKey);
    }

    public void hideApp(Context context, String appKey) {
        addToHiddenList(context, appKey);
    }

    /** A completed offer is left out of the next list. */
    public void addKey(Context context, String appKey) {
        addToHiddenList(context, appKey);
    }

    public void markCompleted(Context context, String appKey) {
        addToHiddenList(context, appKey);
    }

    /** Keeps the ad point answer (adpoint.pin) with the time it came. */
    public void save(Context context, String pointJson) {
        prefs(context).edit().putString(POINT, pointJson).putLong(POINT_TIME, System.currentTimeMillis()).apply();
    }

    public boolean isExpired(Context context) {
        long time = prefs(context).getLong(POINT_TIME, 0);
        return getPoint(context) == null || System.currentTimeMillis() - time > POINT_LIFETIME_MS;
    }

    public EltetecAdPointInfo getPoint(Context context) {
        String json = getString(context, POINT);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            return new EltetecAdPointInfo(jsonObject.getInt("ad_coin1"), jsonObject.getInt("ad_coin2"),
                    jsonObject.getInt("ad_coin3"), jsonObject.getInt("ad_coin4"));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Drops the one-shot values: the installed and hidden lists. The saved ad point stays until it expires. */
    public void clear(Context context) {
        prefs(context).edit().remove(INSTALLED).remove(HIDDEN).apply();
    }

    private ArrayList<String> getList(Context context, String key) {
        String value = getString(context, key);
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    private void addToList(Context context, String key, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return;
        }
        ArrayList<String> list = getList(context, key);
        if (!list.contains(appKey)) {
            list.add(appKey);
            putString(context, key, TextUtils.join(",", list));
        }
    }
}
