/*
 * Holds the fixed URL parts that the view models extending it share: a base URL built from a
 * scheme and a host, and relative endpoint paths appended to it. Because it extends ViewModel,
 * subclasses such as HistoryViewModel get these fields and also live as lifecycle view models.
 */
package com.eltetec.offerwall.core;

import androidx.lifecycle.ViewModel;

public class ApiEndpoints extends ViewModel {

    private final String baseScheme = "https://";
    private final String baseHost = "sdkapi.offers.example/new/";
    /**
     * Built once per instance from the two private parts. The host part ends in a slash, so each
     * path below is appended directly, as in baseUrl + offerPointListsPath.
     */
    protected final String baseUrl = baseScheme + baseHost;

    protected final String offerSdkPath = "offerSDK.pin";
    protected final String bannerPath = "buzzvil/Banner.pin";
    protected final String viewSdkPath = "viewSDK.pin";
    protected final String attpPath = "attp.pin";
    protected final String compPath = "comp.pin";
    protected final String successPath = "suc.pin";
    protected final String setPath = "set.pin";
    protected final String offerPointListsPath = "offer_point_lists.pin";
    protected final String offerCsAppPath = "offer_cs_app.pin";
    protected final String offerCsRegPath = "offer_cs_reg.pin";
    protected final String sdkKeyPath = "sdk_key.pin";
    protected final String adPointPath = "adpoint.pin";
    /**
     * Paths with an extra directory prefix are still relative to baseUrl, not to the host root.
     */
    protected final String offerTotalPointProdListPath = "api/product/offer_total_point_prod_list.pin";
    protected final String offerHistoryPath = "offer_history.pin";
    protected final String prodListPath = "api/product/prod_list.pin";
    protected final String prodViewPath = "api/product/prod_view.pin";
    protected final String prodBuyPath = "api/product/prod_buy.pin";
    protected final String smsSendPath = "api/product/sms_send.pin";
    protected final String smsAuthPath = "api/product/sms_auth.pin";
    protected final String couponBoxPath = "api/product/coupon_box.pin";
    protected final String ktExchangePath = "api/product/kt_exchange.pin";
    protected final String checkInPath = "check_in.pin";
}
