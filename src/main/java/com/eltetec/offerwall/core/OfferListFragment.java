/*
 * Fragment that shows one offer list through a vendor-specific presenter. newInstance puts the
 * config, and optionally a tab position, into the arguments, while offers and listener are kept
 * only in fields. onCreate reads the arguments, and onCreateView lets saved state replace the
 * config. onViewCreated then binds the container and runs setupPresenter, which picks a presenter
 * by vendor id and adds its view, or shows a toast and closes the host. The public refresh, scroll
 * and report methods forward to the presenter only once it exists.
 */
package com.eltetec.offerwall.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.custom.kbpay.TabOfferPresenter;

import java.util.ArrayList;

public class OfferListFragment extends Fragment {

    /**
     * Layout that receives the presenter's root view; set in bindViews from the inflated fragment
     * layout.
     */
    private LinearLayoutCompat container;

    private OfferData config;
    /**
     * Only set through a constructor; instances made by the no-argument constructor have no
     * listener and skip every listener call.
     */
    private final OfferListHost listener;
    /**
     * Not saved in arguments or state, so an instance recreated by the framework has null offers.
     */
    private ArrayList<OfferItem> offers;

    /**
     * Null until onViewCreated, which is why each public forwarding method checks it first.
     */
    private BaseOfferList presenter;

    private int tabPosition;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public OfferListFragment() {
        this.listener = null;
    }

    public OfferListFragment(OfferListHost listener) {
        this.listener = listener;
    }

    public static OfferListFragment newInstance(int position, OfferData config, ArrayList<OfferItem> offers, OfferListHost listener) {
        OfferListFragment fragment = new OfferListFragment(listener);
        fragment.setOffers(offers);
        Bundle args = new Bundle();
        args.putSerializable(OfferData.TAG, config);
        // Only this overload stores a tab position; the other leaves it out, and getInt then reads
        // 0.
        args.putInt("ELTETEC_OFFERWALL_TAB_POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    public static OfferListFragment newInstance(OfferData config, ArrayList<OfferItem> offers, OfferListHost listener) {
        OfferListFragment fragment = new OfferListFragment(listener);
        fragment.setOffers(offers);
        Bundle args = new Bundle();
        args.putSerializable(OfferData.TAG, config);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupPresenter() {
        String vendorId = AppListStore.getInstance().getVendorId(getContext());
        // Several vendor ids share one presenter, for example both IBK ids map to
        // RightSortListAdapter. Any id not listed falls back to BaseFragmentOffer.
        switch (vendorId) {
            case ScreenUtils.VENDOR_ID_LEZHIN:
                presenter = new LezhinListAdapter(this, config, listener, offers);
                break;
            case ScreenUtils.VENDOR_ID_COMICO:
                presenter = new ComicoDetailController(this, config, listener, offers);
                break;
            case ScreenUtils.VENDOR_ID_FANPLUS:
            case ScreenUtils.VENDOR_ID_FANPLUS_2:
                presenter = new WebOfferPresenter(this, config, listener, offers);
                break;
            case ScreenUtils.VENDOR_ID_HANA:
                presenter = new CustomDetailOfferPresenter(this, config, listener, offers);
                break;
            case ScreenUtils.VENDOR_ID_LPOINT:
                presenter = new LpointListAdapter(this, config, listener, offers);
                break;
            case ScreenUtils.VENDOR_ID_DAILY_FUNDING:
            case ScreenUtils.VENDOR_ID_DAILY_FUNDING_2:
            case ScreenUtils.VENDOR_ID_FINNQ:
                presenter = new CategoryListAdapter(this, config, listener, offers);
                break;
            case ScreenUtils.VENDOR_ID_IBK:
            case ScreenUtils.VENDOR_ID_IBK_2:
                presenter = new RightSortListAdapter(this, config, listener, offers);
                break;
            case ScreenUtils.VENDOR_ID_KBPAY:
            case ScreenUtils.VENDOR_ID_KBPAY_2:
            case ScreenUtils.VENDOR_ID_KBPAY_3:
                // The only presenter given the tab position and the view lifecycle owner;
                // getViewLifecycleOwner is valid here because this runs from onViewCreated.
                presenter = new TabOfferPresenter(this, config, offers, tabPosition, listener, getViewLifecycleOwner());
                break;
            case ScreenUtils.VENDOR_ID_THESSEN:
                presenter = new ThessenListAdapter(this, config, listener, offers);
                break;
            case ScreenUtils.VENDOR_ID_WEZURO:
                presenter = new FragmentOfferAdapter(this, config, listener, offers);
                break;
            default:
                presenter = new BaseFragmentOffer(this, config, listener, offers);
                break;
        }

        View rootView = createView();
        // A null view means the presenter could not build its list: the user sees a toast and the
        // host is closed when there is one.
        if (rootView != null) {
            // Fills the LinearLayoutCompat container on both axes.
            rootView.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(rootView);
        } else {
            OfferwallUtils.showNotFoundToast(getContext());

            if (listener != null)
                listener.close();
        }
    }

    private void bindViews(View view) {
        container = view.findViewById(R.id.eltetec_layout_container);
    }

    private View createView() {
        // Hands the listener to the presenter again just before its view is built, and only when
        // it is non-null.
        if (listener != null)
            presenter.setListener(listener);

        return presenter.createView();
    }

    public void setOffers(ArrayList<OfferItem> offers) {
        this.offers = offers;
    }

    public void reportLastOffer() {
        if (presenter != null)
            presenter.reportLastOffer();
    }

    public void refreshOffers() {
        if (presenter != null)
            presenter.refresh();
    }

    public void scrollToTop() {
        if (presenter != null)
            presenter.scrollToTop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Reads the config passed by newInstance; tabPosition stays 0 when the
            // one-argument-set overload was used.
            config = (OfferData) getArguments().getSerializable(OfferData.TAG);
            tabPosition = getArguments().getInt("ELTETEC_OFFERWALL_TAB_POSITION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When restoring, the config from saved state replaces the one read from arguments in
        // onCreate.
        if (savedInstanceState != null)
            config = (OfferData) savedInstanceState.getSerializable(OfferData.TAG);

        View rootView = inflater.inflate(R.layout.eltetec_fragment, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null config is not written, so restoring then yields null from getSerializable.
        if (config != null)
            outState.putSerializable(OfferData.TAG, config);

        outState.putInt("ELTETEC_OFFERWALL_TAB_POSITION", tabPosition);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container must be bound before setupPresenter, which adds the presenter's view to
        // it.
        bindViews(view);
        setupPresenter();
    }
}
