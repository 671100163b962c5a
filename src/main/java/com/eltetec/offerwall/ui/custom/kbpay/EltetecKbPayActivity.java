package com.eltetec.offerwall.ui.custom.kbpay;

import com.eltetec.offerwall.core.KbPayOfferScreen;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * KB Pay (911566/911608/911610) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecKbPayActivity extends EltetecDefaultActivity {

    @Override
    protected OfferwallBaseView createOfferHandler() {
        return new KbPayOfferScreen(this, offer);
    }
}
