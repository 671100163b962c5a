package com.eltetec.offerwall.ui.custom.thessen;

import com.eltetec.offerwall.core.TheSsenOfferwallView;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * TheSsen (911506) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecTheSsenActivity extends EltetecDefaultActivity {

    @Override
    protected OfferwallBaseView createOfferHandler() {
        return new TheSsenOfferwallView(this, offer);
    }
}
