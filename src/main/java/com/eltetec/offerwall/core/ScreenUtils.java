/*
 * Static checks on the vendor id that AppListStore reports for a Context. The is-vendor methods
 * compare that id with one or more VENDOR_ID constants, and each feature, device-kind and app-kind
 * predicate simply delegates to one of them. Several names therefore resolve to the same vendor;
 * isKbPay alone backs five of them. Each call reads the vendor id again, once for every constant
 * it compares.
 */
package com.eltetec.offerwall.core;

import android.content.Context;

/**
 * Vendor ids that switch the offerwall to vendor-specific behaviour,
 * compared against the vendor id configured for the current app.
 */
public class ScreenUtils {
    /**
     * Ids are matched with String.equals, so only an exact match counts; the same constants drive
     * the presenter switch in OfferListFragment.
     */
    public static final String VENDOR_ID_HANA = "910889";
    public static final String VENDOR_ID_LPOINT = "911088";
    public static final String VENDOR_ID_LEZHIN = "910620";
    public static final String VENDOR_ID_FANPLUS = "910676";
    public static final String VENDOR_ID_TICKET = "910693";
    public static final String VENDOR_ID_FINNQ = "911403";
    public static final String VENDOR_ID_KT_TICKET = "910913";
    public static final String VENDOR_ID_DAILY_FUNDING = "911151";
    public static final String VENDOR_ID_DAILY_FUNDING_2 = "911168";
    public static final String VENDOR_ID_IBK = "911585";
    public static final String VENDOR_ID_IBK_2 = "911606";
    public static final String VENDOR_ID_KBPAY_2 = "911608";
    public static final String VENDOR_ID_KBPAY_3 = "911610";
    public static final String VENDOR_ID_KBPAY = "911566";
    public static final String VENDOR_ID_FANPLUS_2 = "911504";
    public static final String VENDOR_ID_THESSEN = "911506";
    public static final String VENDOR_ID_COMICO = "911232";
    public static final String VENDOR_ID_TICKET_2 = "911626";
    public static final String VENDOR_ID_WEZURO = "911715";

    public static boolean isFanPlus(Context context) {
        // Either FanPlus id counts; the store is queried once for each comparison.
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_FANPLUS) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_FANPLUS_2);
    }

    public static boolean isFinnq(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_FINNQ);
    }

    public static boolean isDailyFunding(Context context) {
        // Matches either Daily Funding id.
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_DAILY_FUNDING) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_DAILY_FUNDING_2);
    }

    public static boolean isIbk(Context context) {
        // Matches either IBK id.
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_IBK) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_IBK_2);
    }

    public static boolean isKbPay(Context context) {
        // Matches any of the three KB Pay ids.
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_KBPAY_2) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_KBPAY) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_KBPAY_3);
    }

    public static boolean isKtTicket(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_KT_TICKET);
    }

    public static boolean isLpoint(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_LPOINT);
    }

    public static boolean isTheSsen(Context context) {
       return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_THESSEN);
    }

    public static boolean isTicket(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_TICKET);
    }

    public static boolean isWezuro(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_WEZURO);
    }

    /** FanPlus pages show event rewards. */
    public static boolean isEventSupported(Context context) {
        return isFanPlus(context);
    }

    /** KB Pay pages show the banner and event header. */
    public static boolean isBannerSupported(Context context) {
        return isKbPay(context);
    }

    /** TheSsen pages show how many users completed an offer. */
    public static boolean isSuccessCountSupported(Context context) {
        return isTheSsen(context);
    }

    /** KB Pay pages keep their own footer link. */
    public static boolean isBottomUrlFixed(Context context) {
        return isKbPay(context);
    }

    /** Device kinds of the bar and portrait skins (EltetecOfferwall.applyDeviceStateFlags, getAdPoint). */
    public static boolean isBarDefaultDevice(Context context) {
        return isTicket(context);
    }

    public static boolean isBarCategoryDevice(Context context) {
        // True for Finnq and for either Daily Funding id, so those vendors share the category bar
        // kind.
        return isFinnq(context) || isDailyFunding(context);
    }

    public static boolean isBarWideDevice(Context context) {
        return isWezuro(context);
    }

    public static boolean isBarTabDevice(Context context) {
        return isIbk(context);
    }

    public static boolean isPortraitDevice(Context context) {
        return isKbPay(context);
    }

    public static boolean isPortraitCompactDevice(Context context) {
        return isTheSsen(context);
    }

    public static boolean isPortraitBarDevice(Context context) {
        return isLpoint(context);
    }

    public static boolean isPremiumLightDevice(Context context) {
        return isFanPlus(context);
    }

    /** Contact screen variants: TheSsen keeps a plain header, L.Point and KB Pay theirs, IBK its own layout. */
    public static boolean usesSimpleHeader(Context context) {
        // Only TheSsen returns true here.
        return isTheSsen(context);
    }

    /**
     * Both this and isRewardApp depend on L.Point alone, so changing that vendor check affects
     * both.
     */
    public static boolean isMembershipApp(Context context) {
        return isLpoint(context);
    }

    public static boolean isRewardApp(Context context) {
        return isLpoint(context);
    }

    /**
     * isCardApp and isPaymentApp both depend on isKbPay and always agree.
     */
    public static boolean isCardApp(Context context) {
        return isKbPay(context);
    }

    public static boolean isPaymentApp(Context context) {
        return isKbPay(context);
    }

    public static boolean isBankApp(Context context) {
        return isIbk(context);
    }

    /**
     * Only Wezuro keeps a fixed tab color.
     */
    public static boolean usesFixedTabColor(Context context) {
        return isWezuro(context);
    }
}
