package com.eltetec.offerwall.ui.custom.kbpay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.BaseFragmentOffer;
import com.eltetec.offerwall.core.OfferListHost;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferItem;

import java.util.ArrayList;

/**
 * List presenter of one tab of the KB Pay pages; it starts at its tab position.
 */
public class TabOfferPresenter extends BaseFragmentOffer {

    public TabOfferPresenter(Fragment fragment, OfferData config, ArrayList<OfferItem> offers, int tabPosition, OfferListHost listener, LifecycleOwner owner) {
        super(fragment, config, listener, offers, tabPosition);
    }

    /** The KB header: OfferAdapter wraps it in EventViewHolder (event, banner and sort cards). */
    @Override
    protected View createListHeaderView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_header_view_kb, parent, false);
    }
}
