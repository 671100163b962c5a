/*
 * Tab screen whose tabs are categories. Both hooks delegate to BaseOfferScreen helpers:
 * filterOffersByCategory receives the tab position unchanged for each tab's offers, and
 * getCategoryTitles supplies the titles.
 */
package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryOfferScreen extends BaseOfferScreen {

    public CategoryOfferScreen(FragmentActivity activity, OfferData data) {
        super(activity, data);
    }

    @Override
    protected ArrayList<OfferItem> getTabOffers(ArrayList<OfferItem> items, int position) {
        return filterOffersByCategory(items, position);
    }

    @Override
    protected List<Integer> getTabTitleIds() {
        return getCategoryTitles();
    }
}
