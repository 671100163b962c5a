package com.eltetec.offerwall.ui.custom.basic_category;

import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;

/**
 * Offer detail screen of this skin: the default detail screen.
 */
public class EltetecCategoryDetailActivity extends EltetecDefaultDetailActivity {
}
