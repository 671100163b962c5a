/*
 * Offer list adapter for the IBK screen. It supplies the IBK list container, a right-sort list
 * header and the IBK row layout, and rows launch the IBK detail activity. Each override only
 * inflates a layout or builds the intent.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.custom.ibk.EltetecIBKDetailActivity;

import java.util.ArrayList;

public class RightSortListAdapter extends BaseFragmentOffer {

    public RightSortListAdapter(Fragment fragment, OfferData data, OfferListHost listener, ArrayList<OfferItem> orgList) {
        super(fragment, data, listener, orgList);
    }

    @Override
    protected View createMainView(Context context) {
        // Inflated without a parent, so the root's XML layout params are dropped. The header and
        // row views pass their parent with attach set to false, so their params do apply.
        return LayoutInflater.from(context).inflate(R.layout.eltetec_list_view_ibk, null, false);
    }

    @Override
    protected View createListHeaderView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_header_view_rightsort, parent, false);
    }

    @Override
    protected View createOfferRowView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_item_ibk, parent, false);
    }

    @Override
    protected Intent createLaunchIntent() {
        return new Intent(context, EltetecIBKDetailActivity.class);
    }
}
