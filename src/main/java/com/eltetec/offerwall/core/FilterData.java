package com.eltetec.offerwall.core;

import android.app.Dialog;

import java.util.ArrayList;

public interface FilterData {

    ArrayList<String> getItems();
    void dismiss();
    void close();
    void showDetail();
    void refresh();
    void onAction();
    Dialog getDialog();
    void setOffer(EventBanner offer);
    PayInfo getState();
    void onScrollDown();
    void onScrollUp();

}
