/*
 * Fragment that shows the simple offerwall view built by SimpleOfferwallHelper. newInstance puts
 * the config, and optionally a tab position, into the arguments; the offers passed to it are not
 * stored, and the listener lives only in a field. onCreate reads the arguments and onCreateView
 * lets saved state replace the config. onViewCreated then binds the container and builds a new
 * helper whose view fills it, or shows a toast and closes the host.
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

import java.util.ArrayList;

public class SimpleOfferFragment extends Fragment {

    private LinearLayoutCompat container;

    private OfferData config;
    /**
     * Set only through a constructor; the no-argument constructor used on recreation leaves it
     * null.
     */
    private final OfferListHost listener;

    /**
     * Created anew in setupHelper each time the view is created.
     */
    private SimpleOfferwallHelper helper;

    private int tabPosition;

    public SimpleOfferFragment() {
        this.listener = null;
    }

    public SimpleOfferFragment(OfferListHost listener) {
        this.listener = listener;
    }

    public static SimpleOfferFragment newInstance(int position, OfferData config, ArrayList<OfferItem> offers, OfferListHost listener) {
        SimpleOfferFragment fragment = new SimpleOfferFragment(listener);
        Bundle args = new Bundle();
        args.putSerializable(OfferData.TAG, config);
        args.putInt("ELTETEC_OFFERWALL_TAB_POSITION", position);
        fragment.setArguments(args);
        return fragment;
    }

    public static SimpleOfferFragment newInstance(OfferData config, ArrayList<OfferItem> offers, OfferListHost listener) {
        SimpleOfferFragment fragment = new SimpleOfferFragment(listener);
        Bundle args = new Bundle();
        args.putSerializable(OfferData.TAG, config);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupHelper() {
        // The helper gets only this fragment and the config; it reads the context and the view
        // lifecycle owner from the fragment itself.
        helper = new SimpleOfferwallHelper(this, config);

        View rootView = helper.createView();
        // The helper returns null only when it was built without a fragment.
        if (rootView != null) {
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

    public void refresh() {
    }

    public void pause() {
    }

    public void release() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // tabPosition stays 0 when the overload without a position was used.
            config = (OfferData) getArguments().getSerializable(OfferData.TAG);
            tabPosition = getArguments().getInt("ELTETEC_OFFERWALL_TAB_POSITION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When restoring, the config from saved state replaces the one read from arguments.
        if (savedInstanceState != null)
            config = (OfferData) savedInstanceState.getSerializable(OfferData.TAG);

        View rootView = inflater.inflate(R.layout.eltetec_fragment, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null config is not written to saved state.
        if (config != null)
            outState.putSerializable(OfferData.TAG, config);

        outState.putInt("ELTETEC_OFFERWALL_TAB_POSITION", tabPosition);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container must be bound first, because setupHelper adds the helper's view to it.
        bindViews(view);
        setupHelper();
    }
}
