/*
 * Holds one ad from the ad-list answer, filled by Gson by field name; AdAdapter matches adNo
 * against the completed list and AdHolder shows the title and point.
 */
package com.brabelor.http.api;

public class AdItem {

    private int adNo;
    private String title;
    private int point;
    private int ageLimit;
    private String alertMsg;
    private String detailUrl;

    public int getAdNo() {
        return adNo;
    }

    public String getTitle() {
        return title;
    }

    public int getPoint() {
        return point;
    }

    public int getAgeLimit() {
        return ageLimit;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
