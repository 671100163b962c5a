package com.eltetec.offerwall.ui.custom.lpoint;

import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;

/**
 * L.POINT (911088) offer list screen: the default screen with the handler that EltetecOfferwall.getEltetecOfferwallView
 * gives the same page id.
 */
public class EltetecLpointActivity extends EltetecDefaultActivity {
}
