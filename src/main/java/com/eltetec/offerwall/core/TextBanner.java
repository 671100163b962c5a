/*
 * Plain serializable bean for one banner, filled through setters; unset strings are null and unset
 * flags false, and nothing is checked.
 */
package com.eltetec.offerwall.core;

import java.io.Serializable;

/**
 * A banner of the offer list (banner_item_list): app key, landing URL, the phrase shown (name) and
 * whether it opens outside the app.
 */
public class TextBanner implements Serializable {
    private String appKey;
    private String landingUrl;
    private boolean outLink;

    /**
     * visible, phone and email are carried alongside the banner data and are only stored and
     * returned here.
     */
    private boolean visible;
    private String name;
    private String phone;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setOutLink(boolean outLink) {
        this.outLink = outLink;
    }

    public boolean isOutLink() {
        return outLink;
    }
}
