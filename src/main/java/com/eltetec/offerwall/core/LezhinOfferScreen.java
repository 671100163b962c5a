/*
 * A BaseOfferScreen that overrides nothing and relies wholly on the base class's default behavior.
 */
package com.eltetec.offerwall.core;

import androidx.fragment.app.FragmentActivity;

public class LezhinOfferScreen extends BaseOfferScreen {

    public LezhinOfferScreen(FragmentActivity activity, OfferData configure) {
        super(activity, configure);
    }
}
