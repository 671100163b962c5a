package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity-hosted offer list using the base screen's behavior unchanged.
 */
public class ActivityListController extends BaseOfferScreen {

    public ActivityListController(FragmentActivity activity, OfferData configure) {
        super(activity, configure);
    }
}
