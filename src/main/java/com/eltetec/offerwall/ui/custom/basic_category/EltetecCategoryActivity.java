package com.eltetec.offerwall.ui.custom.basic_category;

import com.eltetec.offerwall.core.CategoryOfferScreen;
import com.eltetec.offerwall.ui.base.OfferwallBaseView;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * Category (911151/911168/911403) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecCategoryActivity extends EltetecDefaultActivity {

    @Override
    protected OfferwallBaseView createOfferHandler() {
        return new CategoryOfferScreen(this, offer);
    }
}
