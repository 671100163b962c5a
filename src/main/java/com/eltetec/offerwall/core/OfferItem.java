/*
 * Serializable holder for one offer, filled field by field through setters and read through
 * getters. Several getters return the same field under different names, so changing one field
 * changes all its readers. The status code decides availability and completion, and the second
 * menu category decides the second-pay and activity tests.
 */
package com.eltetec.offerwall.core;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One offer of the list (offerSDK.pin) or one CPC banner offer (cpc/Banner.pin).
 * Readers use the screen's names: title = app name, icon = app icon, banner = list image,
 * points = coinInt, sort value = ordby, link = click URL, tracking = impression URLs.
 */
public class OfferItem implements Serializable {
    /**
     * Read by both getOfferType and getPayType, so the two always agree.
     */
    private int menuCategory1;
    /**
     * getCategory returns it as is, and the value 4 makes both isSecondPay and isActivityOffer
     * true.
     */
    private int menuCategory2;
    private String appKey;
    /**
     * Returned by getAdType, which compares it with values such as "CPI" or "CPC".
     */
    private String adFlag;
    private String adCategory;
    private int adCategoryInt;
    private String appIcon;
    private String appName;
    /**
     * Returned by both getContent and getConfirmMessage.
     */
    private String actionPlan;
    private String description;
    private String packageName;
    private boolean cps;
    /**
     * Returned by both getTryFlag and getConfirmFlag.
     */
    private int tryFlag;
    private String coin;
    /**
     * Returned by getPoints.
     */
    private int coinInt;
    private String group;
    /**
     * Returned by both getSortValue and getDisplayOrder.
     */
    private int orderBy;
    private String targetOkPackage;
    private String targetNoPackage;
    private String eventCoin;
    /**
     * Together with eventCoin, this decides isEvent.
     */
    private int eventCoinInt;
    private int successCount;
    /**
     * Returned by isBanner.
     */
    private boolean premium;
    private String imageUrl;
    /**
     * Returned by both getClickUrl and getLinkUrl.
     */
    private String clickUrl;
    /**
     * Assigned by both setImpressionUrls and setTrackingUrls. The list reference is kept as given,
     * so later changes to the caller's list show here.
     */
    private List<String> impressionUrls;
    /**
     * A value of 0 makes the offer available and 1 makes it completed. Any other value, such as 2,
     * makes it neither.
     */
    private int status;
    private String newSortValue;
    private int bestSortValue;

    public void setMenuCategory1(int menuCategory1) {
        this.menuCategory1 = menuCategory1;
    }

    public void setMenuCategory2(int menuCategory2) {
        this.menuCategory2 = menuCategory2;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAdFlag(String adFlag) {
        this.adFlag = adFlag;
    }

    public void setAdCategory(String adCategory) {
        this.adCategory = adCategory;
    }

    public void setAdCategoryInt(int adCategoryInt) {
        this.adCategoryInt = adCategoryInt;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setActionPlan(String actionPlan) {
        this.actionPlan = actionPlan;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCps(boolean cps) {
        this.cps = cps;
    }

    public void setTryFlag(int tryFlag) {
        this.tryFlag = tryFlag;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setCoinInt(int coinInt) {
        this.coinInt = coinInt;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setOrderBy(int orderBy) {
        this.orderBy = orderBy;
    }

    public void setTargetOkPackage(String targetOkPackage) {
        this.targetOkPackage = targetOkPackage;
    }

    public void setTargetNoPackage(String targetNoPackage) {
        this.targetNoPackage = targetNoPackage;
    }

    public void setEventCoin(String eventCoin) {
        this.eventCoin = eventCoin;
    }

    public void setEventCoinInt(int eventCoinInt) {
        this.eventCoinInt = eventCoinInt;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setImpressionUrls(List<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAdType() {
        return adFlag;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTargetOkPackage() {
        return targetOkPackage;
    }

    public String getTargetNoPackage() {
        return targetNoPackage;
    }

    public int getTryFlag() {
        return tryFlag;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getLinkUrl() {
        return clickUrl;
    }

    public String getTitle() {
        return appName;
    }

    public String getIconUrl() {
        return appIcon;
    }

    public String getBannerUrl() {
        return imageUrl;
    }

    public boolean isBanner() {
        return premium;
    }

    public int getPoints() {
        return coinInt;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return actionPlan;
    }

    public int getTypeCode() {
        return adCategoryInt;
    }

    public String getTypeText() {
        return adCategory;
    }

    public int getSortValue() {
        return orderBy;
    }

    public int getDisplayOrder() {
        return orderBy;
    }

    public List<String> getTrackingUrls() {
        return impressionUrls;
    }

    public int getOfferType() {
        return menuCategory1;
    }

    public int getCategory() {
        return menuCategory2;
    }

    public int getInstallStatus() {
        return status;
    }

    public int getAmount() {
        return eventCoinInt;
    }

    public String getGroup() {
        return group;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public String getEventCoin() {
        return eventCoin;
    }

    public void setTrackingUrls(List<String> trackingUrls) {
        this.impressionUrls = trackingUrls;
    }

    /** CPS offers are the ones the setting "disable CPS" leaves out. */
    public boolean isFilterTarget() {
        return cps;
    }

    /** Offers with an event reward. */
    public boolean isEvent() {
        // Either source is enough: eventCoinInt 0 with eventCoin "500" gives true, and 0 with a
        // null or empty eventCoin gives false.
        return eventCoinInt > 0 || !TextUtils.isEmpty(eventCoin);
    }

    /** Offers that open without a confirmation step (try_flag). */
    public int getConfirmFlag() {
        return tryFlag;
    }

    /** What the confirmation step shows: how to take part. */
    public String getConfirmMessage() {
        return actionPlan;
    }

    public String getNewSortValue() {
        return newSortValue;
    }

    public int getBestSortValue() {
        return bestSortValue;
    }

    public boolean isAvailable() {
        return status == 0;
    }

    public boolean isCompleted() {
        return status == 1;
    }

    /** The pay tabs sort by the offer's menu category (3 and 4 have tabs of their own). */
    public int getPayType() {
        return menuCategory1;
    }

    /** Sub category 4 marks an offer for the second-pay (last) tab. */
    public boolean isSecondPay() {
        // Only the value 4 counts, so sub category 2 gives false.
        return menuCategory2 == 4;
    }

    /** Sub category 4 marks an activity offer, which the activity tab collects. */
    public boolean isActivityOffer() {
        // This is the same test as isSecondPay, so an offer that is one is always the other.
        return menuCategory2 == 4;
    }
}
