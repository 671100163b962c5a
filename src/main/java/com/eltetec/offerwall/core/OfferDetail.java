/*
 * Serializable holder for one offer's detail values (viewSDK.pin), filled field by field through
 * setters and read back through getters. setColor turns a hex string into an ARGB
 * int and falls back to a fixed value. Every field is a primitive or a String, so default Java
 * serialization covers the whole object.
 */
package com.eltetec.offerwall.core;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 오퍼월 상세 정보 모델.
 */
public class OfferDetail implements Serializable {
    private int typeCode;
    private String imageUrl;
    private boolean premium;
    private boolean completed;
    private String description;
    private int rewardAmount;

    private String rewardUnit;
    private String title;
    private String viewImageUrl;
    private String listTitle;
    private int tryFlag;
    private String installCompleteText;
    /**
     * ARGB colour, either parsed from text by setColor or stored raw by setColorValue.
     */
    private int colorValue;
    private String adType;
    private String attemptText;
    private String packageName;
    private String bannerUrl;
    private String viewDescription;
    private String actionPlan;
    private String typeText;
    private String iconUrl;
    private String menuCategory1;
    private String menuCategory2;
    private String coin;

    public String getAdType() {
        return adType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public int getTryFlag() {
        return tryFlag;
    }

    public String getInstallCompleteText() {
        return installCompleteText;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public int getColor() {
        return colorValue;
    }

    public String getAttemptText() {
        return attemptText;
    }

    public String getViewDescription() { return viewDescription; }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getViewImageUrl() {
        return viewImageUrl;
    }

    public String getListTitle() {
        return listTitle;
    }

    public String getActionPlan() {
        return actionPlan;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPremium() {
        return premium;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTryFlag(int tryFlag) {
        this.tryFlag = tryFlag;
    }

    public void setInstallCompleteText(String installCompleteText) {
        this.installCompleteText = installCompleteText;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setViewDescription(String viewDescription) {
        this.viewDescription = viewDescription;
    }

    public void setAttemptText(String value) {
        this.attemptText = value;
    }

    public void setRewardUnit(String rewardUnit) {
        this.rewardUnit = rewardUnit;
    }
    public void setColor(String colorValue) {
        try {
            // A value with no '#' anywhere gets one prepended, so "FF8800" becomes "#FF8800"
            // before parsing. A '#' elsewhere in the string blocks the prefix, and the parse then
            // fails.
            if (!TextUtils.isEmpty(colorValue)) {
                if (!colorValue.contains("#")) {
                    colorValue = "#" + colorValue;
                }
                // Color.parseColor throws IllegalArgumentException on input it cannot parse, and
                // the catch below turns that into the fallback.
                this.colorValue = Color.parseColor(colorValue);
            } else {
                // Null or empty input selects ColorFlags.DEFAULT_COLOR rather than keeping the previous
                // colour.
                this.colorValue = ColorFlags.DEFAULT_COLOR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure is printed and also falls back to ColorFlags.DEFAULT_COLOR, so a failed call
            // never leaves the old colour in place.
            this.colorValue = ColorFlags.DEFAULT_COLOR;
        }
    }

    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setActionPlan(String actionPlan) {
        this.actionPlan = actionPlan;
    }

    public void setViewImageUrl(String viewImageUrl) {
        this.viewImageUrl = viewImageUrl;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    public void setColorValue(int colorValue) {
        // Stores the int as given, with no parsing or fallback.
        this.colorValue = colorValue;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }


    public void setMenuCategory1(String menuCategory1) {
        this.menuCategory1 = menuCategory1;
    }

    public void setMenuCategory2(String menuCategory2) {
        this.menuCategory2 = menuCategory2;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }
}
