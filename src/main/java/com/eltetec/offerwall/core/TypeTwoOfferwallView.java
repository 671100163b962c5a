package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class TypeTwoOfferwallView extends BaseOfferScreen {

    public TypeTwoOfferwallView(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }

}
