package com.eltetec.offerwall.ui.custom.lezhin;

import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;

/**
 * Offer detail screen of this skin: the default detail screen.
 */
public class EltetecLezhinDetailActivity extends EltetecDefaultDetailActivity {
}
