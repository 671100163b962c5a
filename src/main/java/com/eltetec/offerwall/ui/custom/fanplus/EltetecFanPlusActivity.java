package com.eltetec.offerwall.ui.custom.fanplus;

import com.eltetec.offerwall.core.FanPlusOfferwallView;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * FanPlus (910676/911504) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecFanPlusActivity extends EltetecDefaultActivity {

    @Override
    protected OfferwallBaseView createOfferHandler() {
        return new FanPlusOfferwallView(this, offer);
    }
}
