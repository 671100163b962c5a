/*
 * Read-only view of one ad entry parsed from JSON. ads_idx, title and ad_type are required, and
 * the constructor throws JSONException when one is absent. Package name and direct URL default to
 * an empty string, and point defaults to 0. The join text is attached later through setJoinTexts
 * and chosen by ad type.
 */
package kr.mibemex.offerwall_sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 광고 (/sdk/ad/list 의 list_data 항목)
 */
public class Ad {
    private final String adsIdx;
    private final String title;
    private final int adType;
    private final String packageName;
    private final String directUrl;
    private final long point;
    /**
     * Stays null until setJoinTexts is called, and getJoinText covers that case.
     */
    private JoinTexts joinTexts;

    public Ad(JSONObject json) throws JSONException {
        adsIdx = json.getString("ads_idx");
        title = json.getString("title");
        adType = json.getInt("ad_type");
        packageName = json.optString("package_name", "");
        directUrl = json.optString("direct_url", "");
        point = json.optLong("point", 0);
    }

    public void setJoinTexts(JoinTexts joinTexts) {
        this.joinTexts = joinTexts;
    }

    /** 참여 안내 문구, 응답에 문구가 없었으면 빈 문자열 */
    public String getJoinText() {
        // Looks up this ad's type, so adType 1 reads key "1" from JoinTexts and falls back to its
        // default text.
        return joinTexts == null ? "" : joinTexts.getText(adType);
    }

    public String getAdsIdx() {
        return adsIdx;
    }

    public String getTitle() {
        return title;
    }

    public int getAdType() {
        return adType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDirectUrl() {
        return directUrl;
    }

    public long getPoint() {
        return point;
    }
}
