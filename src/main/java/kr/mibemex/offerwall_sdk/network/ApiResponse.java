/*
 * Parses a response body as a JSON object and gives access to its result code, message and other
 * fields. When the body is not JSON, json stays an empty object, code stays null and message
 * becomes "HTTP " plus the status, so every lookup returns its default.
 */
package kr.mibemex.offerwall_sdk.network;

import org.json.JSONObject;

/**
 * API 응답: {"result": 결과코드("S" = 성공), "message": ..., 나머지 값}
 */
public class ApiResponse {

    /** 서버 결과 코드, 응답이 없거나 JSON이 아니면 null */
    public String code;
    public String message;
    /**
     * Starts as an empty object so the lookups work even when parsing fails.
     */
    private JSONObject json = new JSONObject();

    ApiResponse(int httpStatus, String body) {
        try {
            json = new JSONObject(body);
            // A missing "result" gives null; a present but empty one gives "", which hasResultCode
            // also treats as no code.
            code = json.has("result") ? json.getString("result") : null;
            message = json.optString("message", "");
        } catch (Exception e) {
            message = "HTTP " + httpStatus;
        }
    }

    public boolean hasResultCode() {
        return code != null && code.length() > 0;
    }

    public boolean isSuccess() {
        return "S".equals(code);
    }

    /**
     * Gives "" for a missing key.
     */
    public String getValue(String key) {
        return json.optString(key, "");
    }

    public String getString(String key) {
        return getValue(key);
    }

    public boolean getBoolean(String key) {
        // Gives false for a missing key or a value that is not a boolean.
        return json.optBoolean(key, false);
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + code + ", message=" + message + ", json=" + json + "}";
    }
}
