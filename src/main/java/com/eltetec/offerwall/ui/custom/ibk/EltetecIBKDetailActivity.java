package com.eltetec.offerwall.ui.custom.ibk;

import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;

/**
 * Offer detail screen of this skin: the default detail screen.
 */
public class EltetecIBKDetailActivity extends EltetecDefaultDetailActivity {
}
