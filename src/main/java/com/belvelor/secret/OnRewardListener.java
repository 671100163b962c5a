package com.belvelor.secret;

/**
 * The shop's free-charge buttons: each one opens one offerwall.
 */
public interface OnRewardListener {
    void onBrabelorAdsRequested();

    void onOhcChargeRequested();

    void onNasWallRequested();

    void onEltetecRequested();

    void onIveOfferwallRequested();

    void onFlexAdsRequested();
}
