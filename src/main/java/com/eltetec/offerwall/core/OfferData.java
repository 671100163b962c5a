/*
 * Holds a user's offerwall identity (publisher key and user key) together with device, battery and
 * display state, and turns them into request parameter maps. buildBaseParams is the common set: it
 * starts from the device info map and adds the keys, ids, version, network and battery labels.
 * buildContactParams and buildAppParams extend that set. buildCpParams, buildAuthParams and
 * buildDtParams build small maps from the keys alone, and buildDtParams and encodeParam
 * AES-encrypt a string and URL-encode the Base64 result.
 */
package com.eltetec.offerwall.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OfferData implements Serializable {
    public static final String TAG = "com.eltetec.offerwall.a.c4";

    private String pubkey;
    private int menuCategory;
    private String usrkey;
    private String advId;
    private String andId;
    private String battery;
    private String plugged;
    private String present;
    private DisplaySettings viewInfo;
    private BuildInfo deviceInfo;

    public OfferData() {
    }

    public OfferData(String pubkey, String usrkey) {
        this.pubkey = pubkey;
        this.usrkey = usrkey;
    }

    /**
     * The key's bytes become the AES key, so the key must be a length AES accepts (16, 24 or 32
     * bytes). It also needs at least 16 characters for the IV substring; otherwise init or
     * substring throws, and callers catch that. Base64.DEFAULT wraps long output with line breaks,
     * which the later URL encoding escapes.
     */
    private String encrypt(String original, String key) throws Exception {
        byte[] rawKey = key.getBytes();
        byte[] input = original.getBytes();

        SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // the IV is the first 16 characters of the key
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(key.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        byte[] buffer = cipher.doFinal(input);
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    @SuppressLint("MissingPermission")
    private String networkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return "lte";
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    return "ethernet";
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                    return "bluetooth";
                } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                    return "vpn";
                } else {
                    return activeNetworkInfo.getTypeName();
                }
            }
        }
        return "unknown network";
    }

    private String batteryStatus() {
        // Null and empty both map to an empty string, so the battery parameter is never null.
        if (TextUtils.isEmpty(this.battery)) return "";
        return this.battery;
    }

    /**
     * Unset plugged and present states are sent as fixed placeholder labels rather than as empty
     * values.
     */
    private String pluggedStatus() {
        if (TextUtils.isEmpty(this.plugged)) return "Unknown";
        return this.plugged;
    }

    private String presentStatus() {
        if (TextUtils.isEmpty(this.present)) return "Unknown Present";
        return this.present;
    }

    private BuildInfo getDeviceInfo() {
        // Created lazily, so getDeviceInfo never returns null.
        if (this.deviceInfo == null) {
            this.deviceInfo = new BuildInfo();
        }
        return this.deviceInfo;
    }

    public String getAdvId() {
        // Null becomes an empty string here and in getAndId, so both id parameters are non-null.
        return !TextUtils.isEmpty(advId) ? advId : "";
    }

    public HashMap<String, String> baseParams(Context context) {
        return buildBaseParams(context);
    }

    public HashMap<String, String> buildContactParams(Context context, ContactForm contactForm) {
        HashMap<String, String> params = this.buildBaseParams(context);

        // With a null form, only the base parameters are returned. appkey is added only when it is
        // non-empty, while the other form values are put as returned, even if null.
        if (contactForm != null) {
            params.put("cate", contactForm.getCategory());
            if (!TextUtils.isEmpty(contactForm.getAppKey())) {
                params.put("appkey", contactForm.getAppKey());
            }
            params.put("usr_nm", contactForm.getContactName());
            params.put("cs_phone", contactForm.getContactPhone());
            params.put("cs_email", contactForm.getContactEmail());
            params.put("context", contactForm.getInquiryText());
        }
        return params;
    }

    public HashMap<String, String> buildAppParams(Context context, String appKey) {
        HashMap<String, String> params = this.buildBaseParams(context);
        params.put("appkey", appKey);
        return params;
    }

    public Map<String, String> buildCpParams(int cpNo) {
        // Unlike buildBaseParams, this sends no device, network or battery data: only the two
        // keys, the cp number and the fixed os_flag.
        Map<String, String> params = new HashMap<>();
        params.put("pubkey", this.getPubkey());
        params.put("usrkey", this.getUsrkey());
        params.put("cp_no", String.valueOf(cpNo));
        params.put("os_flag", "1");
        return params;
    }

    public Map<String, String> buildDtParams(String offerwallKey) {
        Map<String, String> params = new HashMap<>();
        params.put("pubkey", this.getPubkey());
        params.put("os_flag", "1");
        try {
            // HashMap.toString yields text like {usrkey=abc, ts=123}. Stripping the braces below
            // leaves usrkey=abc, ts=123, with the two entries in whatever order the HashMap
            // iterates.
            Map<String, String> dt = new HashMap<>();
            dt.put("usrkey", this.getUsrkey());
            dt.put("ts", String.valueOf(System.currentTimeMillis()));
            String param = dt.toString();
            AppLog.info("UserInfo", "param origin : " + param);

            String replaceParam = param.replace(String.valueOf('{'), "");
            replaceParam = replaceParam.replace(String.valueOf('}'), "");
            AppLog.info("UserInfo", "param origin : " + replaceParam);

            params.put("dt", URLEncoder.encode(encrypt(replaceParam, offerwallKey), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public void setViewInfo(DisplaySettings viewInfo) {
        this.viewInfo = viewInfo;
    }

    public void setDeviceInfo(BuildInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getAndId() {
        return !TextUtils.isEmpty(andId) ? andId : "";
    }

    public String encodeParam(String param, String key) {
        // Stays null when encryption or encoding throws, so callers get null back in that case.
        String result = null;
        try {
            result = URLEncoder.encode(encrypt(param, key), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setMenuCategory(int menuCategory) {
        this.menuCategory = menuCategory;
    }

    public void setAdvId(String advId) {
        this.advId = advId;
    }

    public HashMap<String, String> buildBaseParams(Context context) {
        if (getDeviceInfo() == null) {
            setDeviceInfo(new BuildInfo());
        }

        // The keys added below overwrite any entries with the same name from the device info map.
        HashMap<String, String> params = getDeviceInfo().toMap();
        params.put("pubkey", getPubkey());
        params.put("usrkey", getUsrkey());
        params.put("adv_id", getAdvId());
        params.put("and_id", this.getAndId());
        params.put("version", ColorFlags.VERSION);
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("network", this.networkType(context));
        params.put("battery", batteryStatus());
        params.put("plugged", pluggedStatus());
        params.put("present", presentStatus());
        params.put("os_flag", "1");
        params.put("prog_type", "offerwall");
        // Added only when either ScreenUtils check passes. It sends the raw menuCategory, so a
        // category that was never set goes out as 0 rather than as the clamped value.
        if (ScreenUtils.isDailyFunding(context) || ScreenUtils.isFinnq(context)) {
            params.put("menu_category1", String.valueOf(menuCategory));
        }
        return params;
    }

    public void setAndId(String andId) {
        this.andId = andId;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public void setPlugged(String plugged) {
        this.plugged = plugged;
    }

    public void setPresent(String present) {
        this.present = present;
    }

    public int getMenuCategory() {
        // Values outside 1 to 4 fall back to 1. For example, the default 0 and the value 5 both
        // give 1, while 3 stays 3.
        if (menuCategory < 1 || menuCategory > 4) {
            return 1;
        }
        return menuCategory;
    }

    public void setPubkey(String pubkey) {
        this.pubkey = pubkey;
    }

    public Map<String, String> buildAuthParams() {
        Map<String, String> params = new HashMap<>();
        params.put("pubkey", getPubkey());
        params.put("usrkey", getUsrkey());
        return params;
    }

    public void setUsrkey(String usrkey) {
        this.usrkey = usrkey;
    }

    public String getPubkey() {
        return pubkey;
    }

    public String getUsrkey() {
        return usrkey;
    }

    public DisplaySettings getViewInfo() {
        // Created on first access, so this getter never returns null. A later setViewInfo call
        // replaces the instance.
        if (this.viewInfo == null) this.viewInfo = new DisplaySettings();
        return this.viewInfo;
    }

    public boolean isValid() {
        // Both keys must be non-null and non-empty; no other field is checked.
        return !TextUtils.isEmpty(this.getPubkey()) && !TextUtils.isEmpty(this.getUsrkey());
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "viewInfo=" + viewInfo +
                '}';
    }

    /** The menu category the app chose (setOfferwallCategory), which picks the first tab. */
    public int getOfferType() {
        // Returns the raw field, so it is 0 when never set, whereas getMenuCategory would give 1.
        return menuCategory;
    }
}
