package com.eltetec.offerwall.ui.custom.ibk;

import com.eltetec.offerwall.core.IbkOfferScreen;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * IBK (911585/911606) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecIBKActivity extends EltetecDefaultActivity {

    @Override
    protected OfferwallBaseView createOfferHandler() {
        return new IbkOfferScreen(this, offer);
    }
}
