/*
 * Serializable set of display options for the offerwall, held as plain fields with getters and
 * setters that screen code reads when building views. setColor is the only setter that transforms
 * its input: it turns a hex string into an ARGB int, with a fallback. isNightMode derives a flag
 * from darkMode, and three getters read the single hidden field.
 */
package com.eltetec.offerwall.core;

import android.graphics.Color;
import android.text.TextUtils;

import com.eltetec.offerwall.EltetecOfferwall;

import java.io.Serializable;

/**
 * Display options from configuration; enabled, showBadge and showAdDetail default to true, and mode
 * defaults to 1.
 */
public class DisplaySettings implements Serializable {
    private boolean embeddedView;
    private boolean enableTab;
    private boolean enableScrollTopButton;
    private boolean disableTermsPopup;
    private boolean unity;
    private boolean deviceOption;
    /**
     * Defaults to 0 until setSetupLevel is called.
     */
    private int setupLevel;
    private int systemNightMode;
    private boolean restricted;
    private boolean adDetailBlocked;

    private String bottomText;
    private String bottomUrl;
    private boolean eventEnabled;
    private boolean disableCPS;

    public static final String TAG = "com.eltetec.offerwall.a.d4";
    private String pointUnit;
    private int offerwallType;
    /**
     * ARGB value; it stays 0, which is fully transparent, until setColor runs.
     */
    private int color;
    /**
     * Compared against EltetecOfferwall.DARK by isNightMode.
     */
    private int darkMode;
    private String buttonText;
    private String tipText;
    private boolean animated;
    private String title;
    private boolean hidden;
    private String subtitle;
    private boolean landscape;
    private boolean enabled = true;
    /**
     * Starts as an empty string, so getLabel is non-null unless setLabel is given null.
     */
    private String label = "";
    private boolean showBadge = true;
    private boolean titleAlignedStart;
    private boolean showAdDetail = true;
    private boolean expanded = false;
    private boolean dismissible = false;
    private boolean locked = false;
    /**
     * Like maxCount below, this is 0 until set.
     */
    private int totalPoint;
    private int maxCount;
    private int mode = 1;
    private int titleImageRes;
    private boolean hasFooter = false;

    public String getButtonText() {
        return this.buttonText;
    }

    public void setDarkMode(int darkMode) {
        this.darkMode = darkMode;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setShowAdDetail(boolean showAdDetail) {
        this.showAdDetail = showAdDetail;
    }

    public String getTipText() {
        return this.tipText;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setTitleImageRes(int titleImageRes) {
        this.titleImageRes = titleImageRes;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getTitle() {
        return this.title;
    }

    public void setOfferwallType(int offerwallType) {
        this.offerwallType = offerwallType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public int getDarkMode() {
        return this.darkMode;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    /**
     * A missing hash is added, so "ff8800" is parsed as "#ff8800"; a string with a hash anywhere
     * is passed on unchanged. Null, empty or unparsable input, such as a color name that becomes
     * "#red", falls back to ColorFlags.DEFAULT_COLOR.
     */
    public void setColor(String hexColor) {
        if (!TextUtils.isEmpty(hexColor)) {
            String value = !hexColor.contains("#") ? "#" + hexColor : hexColor;
            try {
                // Color.parseColor accepts #RRGGBB and #AARRGGBB; other lengths or non-hex digits
                // throw, and the catch below handles it.
                this.color = Color.parseColor(value);
                return;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Reached for empty input and after any parse failure, since the successful path returns
        // early.
        this.color = ColorFlags.DEFAULT_COLOR;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public int getTitleImageRes() {
        return this.titleImageRes;
    }

    public void setPointUnit(String pointUnit) {
        this.pointUnit = pointUnit;
    }

    public void setTitleAlignedStart(boolean titleAlignedStart) {
        this.titleAlignedStart = titleAlignedStart;
    }

    public int getColor() {
        return this.color;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public String getLabel() {
        return this.label;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public int getOfferwallType() {
        return this.offerwallType;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getTotalPoint() {
        return this.totalPoint;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getPointUnit() {
        return this.pointUnit;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public boolean isShowAdDetail() {
        return this.showAdDetail;
    }

    public boolean isDismissible() {
        return this.dismissible;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isShowBadge() {
        return this.showBadge;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isAnimated() {
        return this.animated;
    }

    public boolean isTitleAlignedStart() {
        return this.titleAlignedStart;
    }

    public boolean isLandscape() {
        return this.landscape;
    }

    public boolean hasFooter() {
        return this.hasFooter;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public String getBottomText() {
        return bottomText;
    }

    public void setBottomUrl(String bottomUrl) {
        this.bottomUrl = bottomUrl;
    }

    public String getBottomUrl() {
        return bottomUrl;
    }

    public void setEventEnabled(boolean eventEnabled) {
        this.eventEnabled = eventEnabled;
    }

    public boolean isEventEnabled() {
        return eventEnabled;
    }

    public void setDisableCPS(boolean disableCPS) {
        this.disableCPS = disableCPS;
    }

    /** CPS offers are left out of the list when the app disabled them. */
    public boolean isCpsDisabled() {
        return disableCPS;
    }

    /** The dark mode option asks for night mode. */
    public boolean isNightMode() {
        return darkMode == EltetecOfferwall.DARK;
    }

    public void setEmbeddedView(boolean embeddedView) {
        this.embeddedView = embeddedView;
    }

    public void setEnableTab(boolean enableTab) {
        this.enableTab = enableTab;
    }

    public void setEnableScrollTopButton(boolean enableScrollTopButton) {
        this.enableScrollTopButton = enableScrollTopButton;
    }

    public void setDisableTermsPopup(boolean disableTermsPopup) {
        this.disableTermsPopup = disableTermsPopup;
    }

    /**
     * True turns the terms popup off; the field defaults to false.
     */
    public boolean isTermsPopupDisabled() {
        return disableTermsPopup;
    }

    public void setUnity(boolean unity) {
        this.unity = unity;
    }

    public void setDeviceOption(boolean deviceOption) {
        this.deviceOption = deviceOption;
    }

    public void setSetupLevel(int setupLevel) {
        this.setupLevel = setupLevel;
    }

    public int getSetupLevel() {
        return setupLevel;
    }

    public void setSystemNightMode(int systemNightMode) {
        this.systemNightMode = systemNightMode;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isAdDetailBlocked() {
        return adDetailBlocked;
    }

    /** A hidden option drops the optional last tab (activity or second pay). */
    public boolean isActivityTabHidden() {
        return hidden;
    }

    /**
     * Reads the same hidden flag as isHidden and isActivityTabHidden, so the three always agree.
     */
    public boolean isSecondPayTabHidden() {
        return hidden;
    }
}
