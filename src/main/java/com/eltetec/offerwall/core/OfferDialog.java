/*
 * A BaseOfferScreen built from an activity and OfferData, adding nothing of its own.
 */
package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class OfferDialog extends BaseOfferScreen {
    public OfferDialog(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }
}
