/*
 * Maps an ad type to its join text. It looks up the type's decimal string as a key in the JSON
 * object and falls back to defaultText when the key is missing, so texts must not be null.
 */
package kr.mibemex.offerwall_sdk.model;

import org.json.JSONObject;

/**
 * 광고 유형별 참여 안내 문구
 */
public class JoinTexts {
    private final JSONObject texts;
    private final String defaultText;

    public JoinTexts(JSONObject texts, String defaultText) {
        this.texts = texts;
        this.defaultText = defaultText;
    }

    public String getText(int adType) {
        return texts.optString(String.valueOf(adType), defaultText);
    }
}
