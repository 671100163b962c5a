/*
 * Takes a snapshot of the device's Android Build fields and SDK level when constructed, and turns
 * it into a flat string map under fixed keys. Each private getter replaces a missing value with an
 * empty string, so toMap never stores a null value. The fields are final and the class is
 * Serializable, so one snapshot can be carried around unchanged.
 */
package com.eltetec.offerwall.core;

import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class BuildInfo implements Serializable {

    private final String buildId;
    private final String brand;
    private final String model;
    private final String host;
    private final String user;
    private final String sdkVersion;
    private final String display;
    private final String tags;
    private final String type;

    /**
     * Reads the static Build constants once, so later calls report the values seen at
     * construction; SDK_INT is stored as its decimal string, so level 33 becomes "33".
     */
    public BuildInfo() {
        this.buildId = android.os.Build.ID;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.host = Build.HOST;
        this.user = Build.USER;
        this.display = Build.DISPLAY;
        this.tags = Build.TAGS;
        this.type = Build.TYPE;
        this.sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so a null brand comes back as ""; every
     * other getter follows the same rule.
     */
    private String getBrand() {
        if(TextUtils.isEmpty(brand)) return "";
        return brand;
    }

    private String getDisplay() {
        if(TextUtils.isEmpty(display)) return "";
        return display;
    }

    private String getHost() {
        if(TextUtils.isEmpty(host)) return "";
        return host;
    }

    private String getBuildId() {
        if(TextUtils.isEmpty(buildId)) return "";
        return buildId;
    }

    private String getModel() {
        if(TextUtils.isEmpty(model)) return "";
        return model;
    }

    private String getTags() {
        if(TextUtils.isEmpty(tags)) return "";
        return tags;
    }

    private String getType() {
        if(TextUtils.isEmpty(type)) return "";
        return type;
    }

    private String getUser() {
        if(TextUtils.isEmpty(user)) return "";
        return user;
    }

    private String getSdkVersion() {
        if(TextUtils.isEmpty(sdkVersion)) return "";
        return sdkVersion;
    }

    /**
     * Builds a new map of nine entries on each call, with os_version holding the SDK level string,
     * so callers may change the result without touching this object.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> buffer = new HashMap<>();

        buffer.put("build_id", getBuildId());
        buffer.put("build_brand", getBrand());
        buffer.put("build_model", getModel());
        buffer.put("build_host", getHost());
        buffer.put("build_user", getUser());
        buffer.put("build_display", getDisplay());
        buffer.put("build_tags", getTags());
        buffer.put("build_type", getType());
        buffer.put("os_version", getSdkVersion());

        return buffer;
    }
}
