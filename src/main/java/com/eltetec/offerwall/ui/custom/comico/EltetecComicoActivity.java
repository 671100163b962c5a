package com.eltetec.offerwall.ui.custom.comico;

import com.eltetec.offerwall.core.ComicoOfferwallView;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * Comico (911232) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecComicoActivity extends EltetecDefaultActivity {

    @Override
    protected OfferwallBaseView createOfferHandler() {
        return new ComicoOfferwallView(this, offer);
    }
}
