/*
 * Offerwall screen that adds nothing to BaseOfferScreen; its constructor passes activity and data
 * straight through.
 */
package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class ComicoOfferwallView extends BaseOfferScreen {

    public ComicoOfferwallView(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }

}
