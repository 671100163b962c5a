/*
 * Offer list adapter that keeps BaseFragmentOffer's behaviour and supplies only its own row layout
 * and the detail activity to open.
 */
package com.eltetec.offerwall.core;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.custom.thessen.EltetecTheSsenDetailActivity;

import java.util.ArrayList;

public class ThessenListAdapter extends BaseFragmentOffer {

	public ThessenListAdapter(Fragment fragment, OfferData offerData, OfferListHost listener, ArrayList<OfferItem> items) {
		super(fragment, offerData, listener, items);
	}

	@Override
	protected View createItemView(ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_item_thessen, parent, false);
	}

	@Override
	protected Intent createDetailIntent() {
		// Adds no extras here; the intent only names the detail activity.
		return new Intent(context, EltetecTheSsenDetailActivity.class);
	}
}
