/*
 * Offerwall screen with no behaviour of its own beyond what BaseOfferScreen gives.
 */
package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class FanPlusOfferwallView extends BaseOfferScreen {

    public FanPlusOfferwallView(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }

}
