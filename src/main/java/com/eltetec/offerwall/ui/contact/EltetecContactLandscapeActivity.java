package com.eltetec.offerwall.ui.contact;

/**
 * The contact screen in landscape (fixed by the manifest).
 */
public class EltetecContactLandscapeActivity extends EltetecContactActivity {
}
