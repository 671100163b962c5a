package com.eltetec.offerwall.core;

import android.content.Context;

/**
 * Vendor ids that switch the offerwall to vendor-specific behaviour,
 * compared against the vendor id configured for the current app.
 */
public class ScreenUtils {
    public static final String VENDOR_ID_A = "910889";
    public static final String VENDOR_ID_B = "911088";
    public static final String VENDOR_ID_G = "910620";
    public static final String VENDOR_ID_H = "910676";
    public static final String VENDOR_ID_I = "910693";
    public static final String VENDOR_ID_J = "911403";
    public static final String VENDOR_ID_K = "910913";
    public static final String VENDOR_ID_L = "911151";
    public static final String VENDOR_ID_M = "911168";
    public static final String VENDOR_ID_N = "911585";
    public static final String VENDOR_ID_O = "911606";
    public static final String VENDOR_ID_P = "911608";
    public static final String VENDOR_ID_Q = "911610";
    public static final String VENDOR_ID_R = "911566";
    public static final String VENDOR_ID_S = "911504";
    public static final String VENDOR_ID_T = "911506";
    public static final String VENDOR_ID_X = "911232";
    public static final String VENDOR_ID_Y = "911626";
    public static final String VENDOR_ID_Z = "911715";

    public static boolean isVendorGroupA(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_H) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_S);
    }

    public static boolean isVendorGroupB(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_J);
    }

    public static boolean isVendorGroupC(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_L) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_M);
    }

    public static boolean isVendorGroupD(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_N) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_O);
    }

    public static boolean isVendorGroupE(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_P) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_R) || AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_Q);
    }

    public static boolean isVendorGroupF(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_K);
    }

    public static boolean isVendorGroupG(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_B);
    }

    public static boolean isVendorGroupH(Context context) {
       return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_T);
    }

    public static boolean isVendorGroupI(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_I);
    }

    public static boolean isVendorGroupJ(Context context) {
        return AppListStore.getInstance().getVendorId(context).equals(VENDOR_ID_Z);
    }

    /** FanPlus pages show event rewards. */
    public static boolean isEventSupported(Context context) {
        return isVendorGroupA(context);
    }

    /** KB Pay pages show the banner and event header. */
    public static boolean isBannerSupported(Context context) {
        return isVendorGroupE(context);
    }

    /** TheSsen pages show how many users completed an offer. */
    public static boolean isSuccessCountSupported(Context context) {
        return isVendorGroupH(context);
    }

    /** KB Pay pages keep their own footer link. */
    public static boolean isBottomUrlFixed(Context context) {
        return isVendorGroupE(context);
    }

    /** Device kinds of the bar and portrait skins (EltetecOfferwall.applyDeviceStateFlags, getAdPoint). */
    public static boolean isBarDefaultDevice(Context context) {
        return isVendorGroupI(context);
    }

    public static boolean isBarCategoryDevice(Context context) {
        return isVendorGroupB(context) || isVendorGroupC(context);
    }

    public static boolean isBarWideDevice(Context context) {
        return isVendorGroupJ(context);
    }

    public static boolean isBarTabDevice(Context context) {
        return isVendorGroupD(context);
    }

    public static boolean isPortraitDevice(Context context) {
        return isVendorGroupE(context);
    }

    public static boolean isPortraitCompactDevice(Context context) {
        return isVendorGroupH(context);
    }

    public static boolean isPortraitBarDevice(Context context) {
        return isVendorGroupG(context);
    }

    public static boolean isPremiumLightDevice(Context context) {
        return isVendorGroupA(context);
    }

    /** Contact screen variants: TheSsen keeps a plain header, L.Point and KB Pay theirs, IBK its own layout. */
    public static boolean usesSimpleHeader(Context context) {
        return isVendorGroupH(context);
    }

    public static boolean isMembershipApp(Context context) {
        return isVendorGroupG(context);
    }

    public static boolean isRewardApp(Context context) {
        return isVendorGroupG(context);
    }

    public static boolean isCardApp(Context context) {
        return isVendorGroupE(context);
    }

    public static boolean isPaymentApp(Context context) {
        return isVendorGroupE(context);
    }

    public static boolean isBankApp(Context context) {
        return isVendorGroupD(context);
    }

    public static boolean usesFixedTabColor(Context context) {
        return isVendorGroupJ(context);
    }
}
