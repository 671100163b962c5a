/*
 * Supplies the Lezhin-specific parts of a BaseFragmentOffer list: the header layout and the detail
 * screen to launch.
 */
package com.eltetec.offerwall.core;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.custom.lezhin.EltetecLezhinDetailActivity;

import java.util.ArrayList;

public class LezhinListAdapter extends BaseFragmentOffer {

    public LezhinListAdapter(Fragment fragment, OfferData offerData, OfferListHost listener, ArrayList<OfferItem> offers) {
        super(fragment, offerData, listener, offers);
    }

    @Override
    protected View createListHeaderView(ViewGroup parent) {
        // Inflated without attaching, so the caller decides where the header goes.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_header_view_lezhin, parent, false);
    }

    @Override
    protected Intent createLaunchIntent() {
        // Uses the inherited context to target the Lezhin detail activity.
        return new Intent(context, EltetecLezhinDetailActivity.class);
    }
}
