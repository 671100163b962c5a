/*
 * Builds the simple offerwall view for a fragment. createView takes the fragment's context and
 * view lifecycle owner, inflates the layout with no parent, and creates an OfferwallViewModel from
 * that context. context, lifecycleOwner and viewModel stay null until createView runs, and
 * createView returns null when no fragment was given.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.eltetec.offerwall.R;

public class SimpleOfferwallHelper {
    private final Fragment fragment;
    private final OfferData config;

    private LifecycleOwner lifecycleOwner;

    private Context context;

    private OfferwallViewModel viewModel;

    public SimpleOfferwallHelper(Fragment fragment, OfferData config) {
        this.fragment = fragment;
        this.config = config;
    }

    private View inflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no root, so the caller must set layout params, as SimpleOfferFragment
        // does.
        View view = inflater.inflate(R.layout.eltetec_simple_offerwall_view, null,
                false);
        return view;
    }

    private void initView(View parent) {
        viewModel = new OfferwallViewModel(context);
    }

    public View createView() {
        if (fragment != null) {
            context = fragment.getContext();
            // getViewLifecycleOwner throws when the fragment has no view yet, so createView must
            // be called from onViewCreated or later.
            lifecycleOwner = fragment.getViewLifecycleOwner();

            View rootView = inflateView();

            initView(rootView);
            return rootView;
        }

        return null;
    }

    public void pause() {
    }

    public void release() {
    }
}
