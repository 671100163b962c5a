package com.eltetec.offerwall.ui.custom.lezhin;

import com.eltetec.offerwall.core.LezhinOfferScreen;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * Lezhin (910620) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecLezhinActivity extends EltetecDefaultActivity {

    @Override
    protected OfferwallBaseView createOfferHandler() {
        return new LezhinOfferScreen(this, offer);
    }
}
