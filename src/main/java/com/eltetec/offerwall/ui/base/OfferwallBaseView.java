/*
 * Builds the offer list screen for an activity or an embedded view: a tab pager of
 * OfferListFragment pages, one per tab title, and the footer. The offers are loaded through
 * OfferListViewModel once the user consents (ConfirmFlow) and split per tab by getTabOffers.
 * The pages report back through OfferListHost; close, action and refused consent go to the
 * EltetecCloseImpl handed to createView.
 */
package com.eltetec.offerwall.ui.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.ConfirmFlow;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.EventBanner;
import com.eltetec.offerwall.core.OfferListHost;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferError;
import com.eltetec.offerwall.core.OfferItem;
import com.eltetec.offerwall.core.OfferListFragment;
import com.eltetec.offerwall.core.OfferPagerAdapter;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.OfferListViewModel;
import com.eltetec.offerwall.core.PayInfo;
import com.eltetec.offerwall.core.PermissionCallback;
import com.eltetec.offerwall.core.SupportType;
import com.eltetec.offerwall.ui.common.impl.EltetecCloseImpl;
import com.eltetec.offerwall.ui.contact.EltetecContactActivity;
import com.eltetec.offerwall.ui.contact.EltetecContactLandscapeActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses fill in the layout, tabs, colours and per-tab offer split through the abstract hooks.
 * createView must run first, because it builds the pager, adapter, view model and dialog that
 * loadOffers, showOffers and the host callbacks use.
 */
public abstract class OfferwallBaseView implements OfferListHost {

    /**
     * This is set only by createView, to the activity. It stays null if createView returns early.
     */
    protected Context context;
    /**
     * Holds the subclass footer, or null when createFooterLayout returns none; in that case the
     * root holds only the content.
     */
    protected View footerContainer;

    /**
     * Stored before createView checks the activity and config, so close and onAction still reach
     * the host when createView returns null.
     */
    private EltetecCloseImpl closeImpl;
    /**
     * Runs after each rebuild of the pages in showOffers. When it is null, nothing runs.
     */
    private Runnable loadCallback;
    /**
     * Null until createView creates it; loadOffers treats null as not ready and does nothing.
     */
    private OfferListViewModel viewModel;
    /**
     * Shown while the view model reports loading. It is dismissed on offers, errors, dismiss and
     * destroy, and getDialog hands it to the pages.
     */
    private Dialog progressDialog;
    private TabLayout tabLayout;
    private ViewPager2 pager;
    private OfferPagerAdapter pagerAdapter;
    /**
     * Handed to the pager adapter at creation. showOffers and destroy clear and refill this same
     * list, then notify the adapter.
     */
    private final ArrayList<Fragment> pages = new ArrayList<>();
    // app keys the pages removed (participated, completed)
    private final ArrayList<String> removedKeys = new ArrayList<>();
    /**
     * Starts as the subclass value or a new PayInfo. setEventBanner updates it in place, and each
     * loadOfferList call sends it.
     */
    private PayInfo payInfo;
    // the CPC items last loaded (cpc/Banner.pin), shown after the offers
    private ArrayList<OfferItem> cpcItems;
    /**
     * Set by destroy and never reset. The observers and loadOffers check it so they skip work once
     * the screen is torn down.
     */
    private boolean destroyed;

    /**
     * When true, createView tints the tab indicator with getIndicatorColor.
     */
    protected abstract boolean shouldUseCustomColor();

    /**
     * When true, selecting a page calls refreshOffers on that page.
     */
    protected abstract boolean shouldRefreshOnTabSelect();

    /**
     * The returned view must contain eltetec_tab and eltetec_pager, because createView uses both
     * lookups without a null check.
     */
    protected abstract View createContentView(Context context);

    /**
     * May return null, which means no footer.
     */
    protected abstract View createFooterLayout(LayoutInflater inflater);

    /**
     * Called once per tab title on each showOffers, with the offers followed by the CPC items;
     * position is the tab index.
     */
    protected abstract ArrayList<OfferItem> getTabOffers(ArrayList<OfferItem> offers, int position);

    /**
     * A null result makes the default footer click do nothing.
     */
    protected abstract Intent createSupportIntent(Context context);

    /**
     * showOffers clamps this to the last page, so a value past the end selects the last tab.
     */
    protected abstract int getDefaultTabIndex();

    /**
     * A value of 0 leaves the root background unchanged.
     */
    protected abstract int getBackgroundColorOverride();

    /**
     * When this returns null, createView returns null and destroy skips removing observers.
     */
    protected abstract FragmentActivity getActivity();

    /**
     * May return null. When it returns a value it is called twice, and the second result is the
     * one kept.
     */
    protected abstract PayInfo getInitialPayInfo();

    protected abstract int getIndicatorColor();

    /**
     * Each entry is a string resource used as a tab label, and the list size sets the page count.
     */
    protected abstract List<Integer> getTabTitleIds();

    /**
     * Read on every use rather than cached: hasViewInfo checks it, and every load and page
     * receives it.
     */
    protected abstract OfferData getConfig();

    public void setLoadCallback(Runnable loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Returns null when there is no activity or offer configuration; the caller then closes.
     */
    public View createView(EltetecCloseImpl closeImpl) {
        this.closeImpl = closeImpl;
        FragmentActivity activity = getActivity();
        // On this path nothing else is set up, so viewModel stays null and loadOffers does
        // nothing.
        if (activity == null || !OfferwallUtils.hasViewInfo(getConfig())) {
            return null;
        }
        context = activity;
        payInfo = getInitialPayInfo() != null ? getInitialPayInfo() : new PayInfo();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        View content = createContentView(context);
        // A height of 0 with weight 1 lets the content fill whatever space the wrap_content footer
        // leaves.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        footerContainer = createFooterLayout(LayoutInflater.from(context));
        if (footerContainer != null) {
            root.addView(footerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // A value of 0 means no override, so a colour whose int value is 0 can't be applied
        // through this hook.
        if (getBackgroundColorOverride() != 0) {
            root.setBackgroundColor(getBackgroundColorOverride());
        }

        tabLayout = content.findViewById(R.id.eltetec_tab);
        pager = content.findViewById(R.id.eltetec_pager);
        pagerAdapter = new OfferPagerAdapter(activity, pages);
        pager.setAdapter(pagerAdapter);
        if (shouldUseCustomColor()) {
            tabLayout.setSelectedTabIndicatorColor(getIndicatorColor());
        }
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The size check covers the time before the first showOffers and after destroy,
                // when the pages list is empty but a position can still arrive.
                if (shouldRefreshOnTabSelect() && position < pages.size()) {
                    ((OfferListFragment) pages.get(position)).refreshOffers();
                }
            }
        });
        List<Integer> titles = getTabTitleIds();
        // With a single title the tab strip is hidden and only the page shows.
        tabLayout.setVisibility(titles.size() > 1 ? View.VISIBLE : View.GONE);
        // The labels come from the titles read here, while showOffers reads getTabTitleIds again
        // to build the pages.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> tab.setText(titles.get(position))).attach();

        progressDialog = DialogUtils.createProgressDialog(context);
        viewModel = new OfferListViewModel(context);
        // All four observers are bound to the activity's lifecycle, and destroy also removes them
        // explicitly.
        viewModel.getItemList().observe(activity, this::showOffers);
        // the CPC items come first, then the offer list that shows them with the offers
        viewModel.getCpcItemList().observe(activity, items -> {
            cpcItems = items;
            if (!destroyed) viewModel.loadOfferList(context, getConfig(), payInfo);
        });
        viewModel.getLoading().observe(activity, loading -> {
            // Boolean.TRUE.equals treats a null value as not loading.
            if (Boolean.TRUE.equals(loading)) OfferwallUtils.showSafely(progressDialog);
            else OfferwallUtils.dismissSafely(progressDialog);
        });
        viewModel.getPopup().observe(activity, this::showError);

        // No request is made before consent. onGranted starts the chain through loadOffers, and
        // onDenied hands control to the host.
        new ConfirmFlow().checkPermission(context, getConfig(), new PermissionCallback() {
            @Override
            public void onGranted() {
                loadOffers();
            }

            @Override
            public void onDenied() {
                OfferwallBaseView.this.closeImpl.onPermissionDenied();
            }
        });
        return root;
    }

    /**
     * Each call repeats the whole chain. refresh and the host both come through here.
     */
    public void loadOffers() {
        if (viewModel == null || destroyed) return;
        // back on the list: the shown page reports the offer last taken part in (suc) before the reload
        if (pager.getCurrentItem() < pages.size()) ((OfferListFragment) pages.get(pager.getCurrentItem())).reportLastOffer();
        // The offer list itself is requested later, from the CPC observer in createView.
        viewModel.loadBannerList(context, getConfig());
    }

    /**
     * One page per tab title, each with that tab's share of the offers and the CPC items; new
     * pages replace the old ones, so a reload shows the new list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void showOffers(ArrayList<OfferItem> offers) {
        // Dismissed before the null check, so an empty result still ends the progress display.
        OfferwallUtils.dismissSafely(progressDialog);
        if (offers == null || destroyed) return;
        // The list is copied before the CPC items are appended, so the list held by the view model
        // is not changed.
        offers = new ArrayList<>(offers);
        // The CPC items go after the offers, so each tab filter sees them at the end.
        if (cpcItems != null) offers.addAll(cpcItems);
        // The old fragments are dropped and a fresh one is made per tab, which is how a reload
        // shows new data.
        pages.clear();
        List<Integer> titles = getTabTitleIds();
        for (int i = 0; i < titles.size(); i++) {
            pages.add(OfferListFragment.newInstance(i, getConfig(), getTabOffers(offers, i), this));
        }
        pagerAdapter.notifyDataSetChanged();
        // With 3 titles and a default of 5, min(5, 2) selects tab 2. With no titles, max(-1, 0)
        // gives 0.
        pager.setCurrentItem(Math.min(getDefaultTabIndex(), Math.max(pages.size() - 1, 0)), false);
        if (loadCallback != null) loadCallback.run();
    }

    private void showError(OfferError error) {
        // A null value is ignored.
        if (error == null || destroyed) return;
        OfferwallUtils.dismissSafely(progressDialog);
        MessageDialogs.makeShortToast(context, error.getMessage()).show();
    }

    /**
     * Empties the same list that getRemovedKeys hands out, so holders of that list see it empty.
     */
    public void clearState() {
        removedKeys.clear();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void destroy() {
        // Set first so that late observer callbacks are ignored during and after teardown.
        destroyed = true;
        OfferwallUtils.dismissSafely(progressDialog);
        if (viewModel != null && getActivity() != null) {
            viewModel.getItemList().removeObservers(getActivity());
            viewModel.getCpcItemList().removeObservers(getActivity());
            viewModel.getLoading().removeObservers(getActivity());
            viewModel.getPopup().removeObservers(getActivity());
        }
        if (pagerAdapter != null) {
            // Clearing the pages and notifying lets the adapter drop its fragments.
            pages.clear();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    // OfferListHost: what the list pages call

    @Override
    public void refresh() {
        loadOffers();
    }

    @Override
    public ArrayList<String> getRemovedKeys() {
        // Returns the field itself, not a copy, so clearState affects what callers hold.
        return removedKeys;
    }

    @Override
    public void dismiss() {
        // Only the progress dialog goes away; the screen stays open.
        OfferwallUtils.dismissSafely(progressDialog);
    }

    @Override
    public void close() {
        if (closeImpl != null) closeImpl.onClose();
    }

    @Override
    public void showDetail() {
    }

    @Override
    public void onAction() {
        if (closeImpl != null) closeImpl.onAction();
    }

    @Override
    public Dialog getDialog() {
        return progressDialog;
    }

    @Override
    public void setEventBanner(EventBanner eventBanner) {
        // The stored info goes out with the next loadOfferList call.
        payInfo.setInfo(eventBanner);
    }

    @Override
    public PayInfo getPayInfo() {
        return payInfo;
    }

    @Override
    public void onScrollDown() {
    }

    @Override
    public void onScrollUp() {
    }

    // helpers for the subclasses

    protected Context getContext() {
        return context;
    }

    protected OfferData getOfferData() {
        // The same value as getConfig, exposed under another name.
        return getConfig();
    }

    /** The theme colour, when there is one, tints the tab indicator. */
    protected boolean hasThemeColor() {
        // getThemeColorOrZero returns 0 when there is no theme colour.
        return OfferwallUtils.getThemeColorOrZero(getConfig()) != 0;
    }

    /** With more than one tab, selecting a tab refreshes its page. */
    protected boolean hasSeveralTabs() {
        // The same size test that createView uses to show the tab strip.
        return getTabTitleIds().size() > 1;
    }

    protected View createTabView(Context context) {
        // Inflated with no parent, so no parent layout params are applied.
        return LayoutInflater.from(context).inflate(R.layout.eltetec_tab_view_default, null, false);
    }

    protected View createDefaultFooter(LayoutInflater inflater) {
        View footer = inflater.inflate(R.layout.eltetec_footer_default, null, false);
        footer.findViewById(R.id.eltetec_footer).setOnClickListener(new ClickAction() {
            @Override
            public void onViewClick(View view) {
                // A null intent makes the click do nothing.
                Intent intent = createSupportIntent(context);
                if (intent != null) context.startActivity(intent);
            }
        });
        return footer;
    }

    /** The default screen has one tab with every offer. */
    protected ArrayList<OfferItem> filterOffers(ArrayList<OfferItem> offers, int position) {
        // Returns a copy, so the page owns its list.
        return new ArrayList<>(offers);
    }

    /** Tab 0 holds every offer; tab n the offers of menu category n. */
    protected ArrayList<OfferItem> filterOffersByCategory(ArrayList<OfferItem> offers, int position) {
        ArrayList<OfferItem> list = new ArrayList<>();
        for (OfferItem item : offers) {
            // Position 0 keeps every item. Position 2, for example, keeps only items whose offer
            // type is 2.
            if (position == 0 || item.getOfferType() == position) list.add(item);
        }
        return list;
    }

    protected Intent createContactIntent(Context context) {
        // The landscape contact activity is chosen when the config says landscape.
        Intent intent = new Intent(context, OfferwallUtils.isLandscapeOrientation(getConfig())
                ? EltetecContactLandscapeActivity.class : EltetecContactActivity.class);
        // The type is sent as the ordinal of SupportType.contact.
        intent.putExtra("ELTETEC_OFFERWALL_CONTACT_TYPE", SupportType.contact.ordinal());
        intent.putExtra("ELTETEC_OFFERWALL_CONTACT_TITLE", context.getString(R.string.eltetec_offerwall_contact_title));
        intent.putExtra(OfferData.TAG, getConfig());
        return intent;
    }

    protected int getAccentColor() {
        int color = OfferwallUtils.getThemeColorOrZero(getConfig());
        // Falls back to the eltetec_black colour when the theme colour is 0.
        return color != 0 ? color : ContextCompat.getColor(context, R.color.eltetec_black);
    }

    protected List<Integer> getTabTitles() {
        List<Integer> titles = new ArrayList<>();
        // One title gives one tab, so createView hides the tab strip.
        titles.add(R.string.eltetec_offerwall_title);
        return titles;
    }

    protected List<Integer> getCategoryTitles() {
        List<Integer> titles = new ArrayList<>();
        // Five titles pair with filterOffersByCategory: tab 0 holds all offers, and tabs 1 to 4
        // hold offer types 1 to 4.
        titles.add(R.string.eltetec_offerwall_category_main_all);
        titles.add(R.string.eltetec_offerwall_category_main1_1);
        titles.add(R.string.eltetec_offerwall_category_main2_1);
        titles.add(R.string.eltetec_offerwall_category_main3_1);
        titles.add(R.string.eltetec_offerwall_category_main4_1);
        return titles;
    }
}
