package com.eltetec.offerwall.ui.custom.wezuro;

import com.eltetec.offerwall.core.CustomColorOfferScreen;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * Wezuro (911715) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecWezuroActivity extends EltetecDefaultActivity {

    @Override
    protected OfferwallBaseView createOfferHandler() {
        return new CustomColorOfferScreen(this, offer);
    }
}
