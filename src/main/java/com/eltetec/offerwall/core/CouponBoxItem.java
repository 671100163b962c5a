/*
 * Bought coupon that adds a PIN, payment and expiry dates, and a shop name and link to the product
 * fields of Coupon, all kept as plain strings.
 */
package com.eltetec.offerwall.core;

/**
 * A bought coupon of the coupon box (coupon_box / prod_buy / kt_exchange): the product plus its PIN, dates and shop link.
 */
public class CouponBoxItem extends Coupon {
    public static final String TAG = "com.eltetec.offerwall.a.cb";
    /**
     * Same string as TAG, so both constants name one key.
     */
    public static final String KEY = TAG;

    /**
     * The PIN, read back through getCouponNumber.
     */
    private String pinNo;
    private String payDate;
    private String expireDate;
    /**
     * Shop name, read back through getShopName.
     */
    private String ktShopText;
    private String ktShopUrl;

    public void setPinNo(String pinNo) {
        this.pinNo = pinNo;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setKtShopText(String ktShopText) {
        this.ktShopText = ktShopText;
    }

    public void setKtShopUrl(String ktShopUrl) {
        this.ktShopUrl = ktShopUrl;
    }

    public String getCouponNumber() {
        return pinNo;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getShopName() {
        return ktShopText;
    }

    public String getShopUrl() {
        return ktShopUrl;
    }

}
