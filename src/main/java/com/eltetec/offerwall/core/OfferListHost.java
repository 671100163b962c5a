/*
 * Methods a host gives an offer list: removed keys, dismiss and close, its Dialog, the
 * EventBanner, PayInfo, refresh and scroll events.
 */
package com.eltetec.offerwall.core;

import android.app.Dialog;

import java.util.ArrayList;

public interface OfferListHost {

    ArrayList<String> getRemovedKeys();
    void dismiss();
    void close();
    void showDetail();
    void refresh();
    void onAction();
    Dialog getDialog();
    void setEventBanner(EventBanner eventBanner);
    PayInfo getPayInfo();
    void onScrollDown();
    void onScrollUp();

}
