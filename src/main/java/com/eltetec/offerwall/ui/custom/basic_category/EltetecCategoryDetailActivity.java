package com.eltetec.offerwall.ui.custom.basic_category;

import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;

/**
 * Offer detail screen of this skin; until the skin is built it is the default detail screen.
 */
public class EltetecCategoryDetailActivity extends EltetecDefaultDetailActivity {
}
