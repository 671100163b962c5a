/*
 * Serializable holder for one offer's detail values, filled field by field through setters and
 * read back through getters. Most accessors map one-to-one onto a field, but several getter and
 * setter pairs use different names for the same field. setColor turns a hex string into an ARGB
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
    /**
     * Stored by setPosition and read back through getRewardType.
     */
    private int position;
    private String imageUrl;
    /**
     * Written by setVisible and returned by isHighlighted.
     */
    private boolean isVisible;
    private boolean enabled;
    private String description;
    private int rewardAmount;

    private String rewardUnit;
    private String actionText;
    private String buttonUrl;
    private String buttonText;
    private int rank;
    private String category;
    /**
     * ARGB colour, either parsed from text by setColor or stored raw by setColorValue.
     */
    private int colorValue;
    private String iconUrl;
    private String name;
    private String subText;
    private String bannerUrl;
    /**
     * Set through setLink and read through getCtaText.
     */
    private String ctaText;
    private String detailUrl;
    /**
     * Set through setLabel and read through getHint.
     */
    private String hint;
    private String iconUrl2;
    private String menuCategory1;
    private String menuCategory2;
    private String coin;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl2) {
        this.iconUrl2 = iconUrl2;
    }

    public String getIconUrl2() {
        return iconUrl2;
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

    public int getRank() {
        return rank;
    }

    public String getCategory() {
        return category;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public int getColor() {
        return colorValue;
    }

    public String getName() {
        return name;
    }

    public String getCtaText() { return ctaText; }

    public String getActionText() {
        return actionText;
    }

    public String getDescription() {
        return description;
    }

    public String getSubText() {
        return subText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHighlighted() {
        return isVisible;
    }

    public int getRewardType() {
        return position;
    }

    public String getHint() {
        return hint;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRewardAmount(int rewardAmount) {
        this.rewardAmount = rewardAmount;
    }

    public void setLink(String ctaText) {
        this.ctaText = ctaText;
    }

    public void setName(String value) {
        this.name = value;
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

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setButtonUrl(String buttonUrl) {
        this.buttonUrl = buttonUrl;
    }

    public void setLabel(String hint) {
        this.hint = hint;
    }

    public void setColorValue(int colorValue) {
        // Stores the int as given, with no parsing or fallback.
        this.colorValue = colorValue;
    }

    public void setText(String iconUrl) {
        this.iconUrl = iconUrl;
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
