/*
 * Adds nothing to BaseOfferScreen; it only passes the activity and offer data up.
 */
package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class TheSsenOfferwallView extends BaseOfferScreen {

    public TheSsenOfferwallView(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }

}
