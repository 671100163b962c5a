/*
 * Answers each hook of EltetecBaseActivity with the base's default piece or an empty value. The
 * skin list screens extend it and mostly swap only the handler.
 */
package com.eltetec.offerwall.ui.custom.basic;

import android.view.LayoutInflater;
import android.view.View;

import com.eltetec.offerwall.ui.base.EltetecBaseActivity;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;

/**
 * The default offer list screen: the base's default header, layout and list handler.
 */
public class EltetecDefaultActivity extends EltetecBaseActivity {

    @Override
    protected View createHeaderView(LayoutInflater inflater) {
        // Uses the header inflated by the base.
        return inflateDefaultHeader(inflater);
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected int getHeaderColor() {
        return 0;
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    /**
     * The skin subclasses override this to return their own OfferwallBaseView.
     */
    @Override
    protected OfferwallBaseView createOfferHandler() {
        return createDefaultHandler();
    }

    @Override
    protected boolean shouldShowBackButton() {
        // The back button is always shown.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return getDefaultLayoutId();
    }
}
