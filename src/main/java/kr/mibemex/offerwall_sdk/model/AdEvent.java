/*
 * Records one join of an ad and its completion state, and converts it to and from the JSON object
 * that AdStore stores. toJson writes the same six keys the JSON constructor reads, so a saved
 * event reads back unchanged. The status is kept by its enum name.
 */
package kr.mibemex.offerwall_sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 광고 참여 기록
 */
public class AdEvent {

    public enum CompleteStatus {
        JOIN,
        COMPLETE_SUCCESS,
        COMPLETE_FAIL,
        AFF_NO_RESPONSE
    }

    private final String adIndex;
    private final String title;
    private final String packageName;
    private final int adType;
    private final long time;
    /**
     * The only field that can change after construction, through setCompleteStatus.
     */
    private CompleteStatus completeStatus;

    public AdEvent(String adIndex, String title, String packageName, int adType, long time, CompleteStatus completeStatus) {
        this.adIndex = adIndex;
        this.title = title;
        this.packageName = packageName;
        this.adType = adType;
        this.time = time;
        this.completeStatus = completeStatus;
    }

    /**
     * All six keys are required. A complete_status that is not one of the enum names makes valueOf
     * throw IllegalArgumentException, not JSONException.
     */
    AdEvent(JSONObject json) throws JSONException {
        this(json.getString("ads_idx"), json.getString("title"), json.getString("package_name"), json.getInt("ad_type"),
                json.getLong("time"), CompleteStatus.valueOf(json.getString("complete_status")));
    }

    /**
     * Writes the status with name(), which matches the valueOf used when reading it back.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("ads_idx", adIndex).put("title", title).put("package_name", packageName)
                .put("ad_type", adType).put("time", time).put("complete_status", completeStatus.name());
    }

    public String getAdIndex() {
        return adIndex;
    }

    public String getPackageName() {
        return packageName;
    }

    /** 광고 유형: 1 = 설치형 (설치 완료를 확인하는 광고) */
    public int getAdType() {
        return adType;
    }

    public CompleteStatus getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(CompleteStatus completeStatus) {
        this.completeStatus = completeStatus;
    }
}
