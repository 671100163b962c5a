package com.eltetec.offerwall.ui.custom.hana;

import com.eltetec.offerwall.core.HanaOfferwallView;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * Hana (910889) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecHanaActivity extends EltetecDefaultActivity {

    @Override
    protected OfferwallBaseView createOfferHandler() {
        return new HanaOfferwallView(this, offer);
    }
}
