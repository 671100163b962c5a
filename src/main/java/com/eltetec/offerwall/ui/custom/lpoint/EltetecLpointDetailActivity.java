package com.eltetec.offerwall.ui.custom.lpoint;

import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;

/**
 * Offer detail screen of this skin: the default detail screen.
 */
public class EltetecLpointDetailActivity extends EltetecDefaultDetailActivity {
}
