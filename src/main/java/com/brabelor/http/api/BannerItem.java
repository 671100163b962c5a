/*
 * Holds one banner from the ad-list answer, filled by Gson by field name and bound row by row
 * through BannerHolder.
 */
package com.brabelor.http.api;

public class BannerItem {

    private String thumbImg;
    private String thumbImgOn;
    private String adUrl;
    private int adType;

    public String getThumbImg() {
        return thumbImg;
    }

    public String getThumbImgOn() {
        return thumbImgOn;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public int getAdType() {
        return adType;
    }
}
