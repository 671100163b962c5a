/*
 * A BaseFragmentOffer variant whose only change is the Intent it launches, which targets
 * EltetecComicoDetailActivity using the inherited context; the constructor passes every argument
 * through unchanged.
 */
package com.eltetec.offerwall.core;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.eltetec.offerwall.ui.custom.comico.EltetecComicoDetailActivity;

import java.util.ArrayList;

public class ComicoDetailController extends BaseFragmentOffer {

    public ComicoDetailController(Fragment fragment, OfferData configure, OfferListHost listener, ArrayList<OfferItem> offers) {
        super(fragment, configure, listener, offers);
    }

    @Override
    protected Intent createLaunchIntent() {
        return new Intent(context, EltetecComicoDetailActivity.class);
    }
}
