package com.eltetec.offerwall.core;

import android.graphics.Color;
import android.text.TextUtils;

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
    private int setupLevel;
    private int systemNightMode;
    private boolean restricted;
    private boolean adDetailBlocked;

    private String bottomText;
    private String bottomUrl;
    private boolean eventEnabled;
    private boolean disableCPS;

    public static final String TAG = "com.eltetec.offerwall.a.d4";
    private String imageUrl;
    private int offerwallType;
    private int color;
    private int darkMode;
    private String buttonText;
    private String tipText;
    private boolean animated;
    private String title;
    private boolean hidden;
    private String subtitle;
    private boolean landscape;
    private boolean enabled = true;
    private String label = "";
    private boolean showBadge = true;
    private boolean clickable;
    private boolean showAdDetail = true;
    private boolean expanded = false;
    private boolean dismissible = false;
    private boolean locked = false;
    private int totalPoint;
    private int maxCount;
    private int mode = 1;
    private int spanCount;
    private boolean hasFooter = false;

    public String getButtonText() {
        return this.buttonText;
    }

    public void setDarkMode(int darkMode) {
        this.darkMode = darkMode;
    }

    public void setButtonText(String str) {
        this.buttonText = str;
    }

    public void setShowAdDetail(boolean showAdDetail) {
        this.showAdDetail = showAdDetail;
    }

    public String getTipText() {
        return this.tipText;
    }

    public void setMode(int i) {
        this.mode = i;
    }

    public void setTipText(String str) {
        this.tipText = str;
    }

    public void setDismissible(boolean z) {
        this.dismissible = z;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSpanCount(int i) {
        this.spanCount = i;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public void setExpanded(boolean z) {
        this.expanded = z;
    }

    public String getTitle() {
        return this.title;
    }

    public void setOfferwallType(int offerwallType) {
        this.offerwallType = offerwallType;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setShowBadge(boolean z) {
        this.showBadge = z;
    }

    public int getDarkMode() {
        return this.darkMode;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    /**
     * Accepts a hex color with or without a leading '#', so "ff0000" becomes "#ff0000". An empty
     * value, or one that cannot be parsed, falls back to ColorFlags.DEFAULT_COLOR.
     */
    public void setColor(String str) {
        if (!TextUtils.isEmpty(str)) {
            String value = !str.contains("#") ? "#" + str : str;
            try {
                this.color = Color.parseColor(value);
                return;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        this.color = ColorFlags.DEFAULT_COLOR;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMaxCount(int i) {
        this.maxCount = i;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setAnimated(boolean z) {
        this.animated = z;
    }

    public int getSpanCount() {
        return this.spanCount;
    }

    public void setImageUrl(String str) {
        this.imageUrl = str;
    }

    public void setClickable(boolean z) {
        this.clickable = z;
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

    public void setHasFooter(boolean z) {
        this.hasFooter = z;
    }

    public int getOfferwallType() {
        return this.offerwallType;
    }

    public void setHidden(boolean z) {
        this.hidden = z;
    }

    public int getTotalPoint() {
        return this.totalPoint;
    }

    public void setLocked(boolean z) {
        this.locked = z;
    }

    public String getImageUrl() {
        return this.imageUrl;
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

    public boolean isClickable() {
        return this.clickable;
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
        return darkMode == 2;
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

    public boolean isSecondPayTabHidden() {
        return hidden;
    }
}
