package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class TypeThreeOfferwallView extends BaseOfferScreen {

    public TypeThreeOfferwallView(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }

}
