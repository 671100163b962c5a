/*
 * A plain subclass of BaseOfferScreen; the constructor forwards both arguments unchanged.
 */
package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class HanaOfferwallView extends BaseOfferScreen {

    public HanaOfferwallView(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }

}
