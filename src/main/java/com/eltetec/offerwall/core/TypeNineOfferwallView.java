package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class TypeNineOfferwallView extends BaseOfferScreen {

    public TypeNineOfferwallView(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }

}
