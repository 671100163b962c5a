/*
 * Concrete OfferwallBaseView for a FragmentActivity that answers each base-class hook with an
 * inherited helper, a stored field or a constant. It keeps the activity and offer configuration
 * and returns them through getActivity and getConfig. Subclasses change the look by overriding
 * single hooks, as CustomColorOfferScreen does with its colour methods.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.ui.base.OfferwallBaseView;

import java.util.ArrayList;
import java.util.List;

public class BaseOfferScreen extends OfferwallBaseView {

    protected final FragmentActivity activity;
    protected final OfferData config;

    public BaseOfferScreen(FragmentActivity activity, OfferData offerConfig) {
        this.activity = activity;
        this.config = offerConfig;
    }

    @Override
    protected boolean shouldUseCustomColor() {
        // The custom-colour hook is answered by hasThemeColor, and the tab-select refresh hook
        // below by hasSeveralTabs.
        return hasThemeColor();
    }

    @Override
    protected boolean shouldRefreshOnTabSelect() {
        return hasSeveralTabs();
    }

    @Override
    protected View createContentView(Context context) {
        return createTabView(context);
    }

    @Override
    protected View createFooterLayout(LayoutInflater inflater) {
        return createDefaultFooter(inflater);
    }

    @Override
    protected ArrayList<OfferItem> getTabOffers(ArrayList<OfferItem> offers, int position) {
        // Per-tab lists come from the inherited filterOffers, using the tab position.
        return filterOffers(offers, position);
    }

    @Override
    protected Intent createSupportIntent(Context context) {
        return createContactIntent(context);
    }

    @Override
    protected int getDefaultTabIndex() {
        return 0;
    }

    @Override
    protected int getBackgroundColorOverride() {
        // Returns 0; CustomColorOfferScreen overrides this with a resolved colour.
        return 0;
    }

    @Override
    protected FragmentActivity getActivity() {
        return activity;
    }

    @Override
    protected PayInfo getInitialPayInfo() {
        // This screen supplies no PayInfo.
        return null;
    }

    @Override
    protected int getIndicatorColor() {
        return getAccentColor();
    }

    @Override
    protected List<Integer> getTabTitleIds() {
        return getTabTitles();
    }

    @Override
    protected OfferData getConfig() {
        return config;
    }
}
