package com.eltetec.offerwall.core;

import java.io.Serializable;

/**
 * A banner of the ticket shop page: app key, landing URL, image and whether it opens outside the app.
 */
public class BannerItem implements Serializable {
    private String appKey;
    private String landingUrl;
    private String bannerImage;
    private boolean outLink;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public void setOutLink(boolean outLink) {
        this.outLink = outLink;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getLinkUrl() {
        return landingUrl;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public boolean isLink() {
        return outLink;
    }

}
