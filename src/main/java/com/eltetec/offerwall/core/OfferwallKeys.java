/*
 * Key constants that share the ELTETEC_OFFERWALL_ prefix, so that code writing a value and code
 * reading it use the same name. Each constant holds a distinct string.
 */
package com.eltetec.offerwall.core;

public class OfferwallKeys {
    /**
     * Refer to these constants rather than repeating the literals, because a literal that differs
     * by one character looks up a different key.
     */
    public static final String KEY_LIST = "ELTETEC_OFFERWALL_LIST";
    public static final String KEY_APP_KEY = "ELTETEC_OFFERWALL_APP_KEY";
    public static final String KEY_TAB_POSITION = "ELTETEC_OFFERWALL_TAB_POSITION";
    public static final String KEY_CONTACT_TITLE = "ELTETEC_OFFERWALL_CONTACT_TITLE";
    public static final String KEY_CONTACT_TYPE = "ELTETEC_OFFERWALL_CONTACT_TYPE";
    public static final String KEY_CONTACT_REQ_SET = "ELTETEC_OFFERWALL_CONTACT_REQ_SET";
    public static final String KEY_WEBVIEW_URL = "ELTETEC_OFFERWALL_WEBVIEW_URL";
    public static final String KEY_TICKET_COUPON_INDEX = "ELTETEC_OFFERWALL_TICKET_COUPON_INDEX";
    public static final String KEY_TICKET_POINT = "ELTETEC_OFFERWALL_TICKET_POINT";
    public static final String KEY_KT_TICKET_COUPON_BOX = "ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX";
    public static final String KEY_MOBILE_COUPON = "ELTETEC_OFFERWALL_MOBILE_COUPON";
    public static final String KEY_DIRECT_DETAIL = "ELTETEC_OFFERWALL_DIRECT_DETAIL";
    public static final String KEY_DIRECT_CONTACT = "ELTETEC_OFFERWALL_DIRECT_CONTACT";
}
