/*
 * Value object for an offer-wall error: an int code, a message and an optional detail, plus helper
 * tests that classify a code. The Context constructor fills in a localized message only for the
 * network and JSON codes, while the other constructors take the text directly. The classification
 * methods test their argument, not the stored code, so callers pass getCode() to check this error.
 */
package com.eltetec.offerwall.core;

import android.content.Context;

import com.eltetec.offerwall.R;

/**
 * 오퍼월 오류 코드와 메시지 정보.
 */
public class OfferError {
    /**
     * Service codes accepted by isKnownCode. TYPE_11 and TYPE_21 to TYPE_23 also have their own
     * checks.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_11 = 11;
    public static final int TYPE_21 = 21;
    public static final int TYPE_22 = 22;
    public static final int TYPE_23 = 23;
    public static final int TYPE_88 = 88;

    public static final int TYPE_99 = 99;

    /**
     * 네트워크 에러
     */
    public static final int NETWORK_ERROR = 1001;
    /**
     * JSON 파싱 에러
     */
    public static final int JSON_ERROR = 1002;
    /**
     * SERVER_ERROR and UNKNOWN_ERROR are outside isKnownCode and get no default message.
     */
    public static final int SERVER_ERROR = 1008;

    public static final int UNKNOWN_ERROR = 9999;

    /**
     * 서비스 오류코드
     */
    private int code;

    /**
     * 서비스 오류메시지
     */
    private String message;

    /**
     * 상세 메시지
     */
    private String detail;

    /**
     * Leaves code at 0 and message and detail null until the setters run.
     */
    public OfferError() {
    }

    /**
     * 오퍼 전용 에러 생성자.
     *
     * @param code    에러 코드
     * @param message 에러 메시지
     */
    public OfferError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 오퍼 전용 에러 생성자.
     *
     * @param code    에러 코드
     * @param message 에러 메시지
     * @param detail  상세 메시지
     */
    public OfferError(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    /**
     * 네트워크/JSON 에러 코드에 대한 기본 메시지를 설정한다.
     *
     * @param context 메시지 리소스 접근
     * @param code    에러 코드
     */
    public OfferError(Context context, int code) {
        this.code = code;
        // Any code other than NETWORK_ERROR or JSON_ERROR is stored but leaves message null.
        switch (code) {
            case NETWORK_ERROR:
                setMessage(context.getString(R.string.eltetec_offerwall_network_error));
                break;
            case JSON_ERROR:
                setMessage(context.getString(R.string.eltetec_offerwall_json_error));
                break;
        }
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * 이미 참여한 광고 코드(11) 여부.
     *
     * @param checkCode 확인 코드
     * @return true이면 코드 11
     */
    public boolean isAlreadyJoined(int checkCode) {
        // Ignores the stored code; call isAlreadyJoined(getCode()) to check this instance.
        return checkCode == OfferError.TYPE_11;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 참여할 수 없는 광고 코드(21~23) 여부.
     *
     * @param checkCode 확인 코드
     * @return true이면 21, 22, 23 중 하나
     */
    public boolean isOfferUnavailable(int checkCode) {
        return checkCode == OfferError.TYPE_21
                || checkCode == OfferError.TYPE_22
                || checkCode == OfferError.TYPE_23;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 정의된 서비스 오류 코드(1~5, 11, 21~23, 88, 99) 여부.
     *
     * @param checkCode 확인 코드
     * @return true면 정의된 코드
     */
    public boolean isKnownCode(int checkCode) {
        // NETWORK_ERROR, JSON_ERROR, SERVER_ERROR, UNKNOWN_ERROR and the default 0 all return false.
        return checkCode == OfferError.TYPE_1
                || checkCode == OfferError.TYPE_2
                || checkCode == OfferError.TYPE_3
                || checkCode == OfferError.TYPE_4
                || checkCode == OfferError.TYPE_5
                || checkCode == OfferError.TYPE_11
                || checkCode == OfferError.TYPE_21
                || checkCode == OfferError.TYPE_22
                || checkCode == OfferError.TYPE_23
                || checkCode == OfferError.TYPE_88
                || checkCode == OfferError.TYPE_99;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
