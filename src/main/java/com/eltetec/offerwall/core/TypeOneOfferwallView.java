package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class TypeOneOfferwallView extends BaseOfferScreen {

    public TypeOneOfferwallView(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }

}
