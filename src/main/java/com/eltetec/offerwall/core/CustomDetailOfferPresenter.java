/*
 * Offer presenter that behaves like BaseFragmentOffer except that its detail intent opens
 * EltetecHanaDetailActivity, using the context inherited from the base class; OfferListFragment
 * picks it for VENDOR_ID_HANA.
 */
package com.eltetec.offerwall.core;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.eltetec.offerwall.ui.custom.hana.EltetecHanaDetailActivity;

import java.util.ArrayList;

public class CustomDetailOfferPresenter extends BaseFragmentOffer {

    public CustomDetailOfferPresenter(Fragment fragment, OfferData config, OfferListHost listener, ArrayList<OfferItem> offerList) {
        super(fragment, config, listener, offerList);
    }

    @Override
    protected Intent createDetailIntent() {
        return new Intent(context, EltetecHanaDetailActivity.class);
    }
}
