package com.eltetec.offerwall.core;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * List presenter of the FanPlus pages: the default list and detail screen.
 */
public class WebOfferPresenter extends BaseFragmentOffer {

    public WebOfferPresenter(Fragment fragment, OfferData config, OfferListHost listener, ArrayList<OfferItem> offerList) {
        super(fragment, config, listener, offerList);
    }
}
