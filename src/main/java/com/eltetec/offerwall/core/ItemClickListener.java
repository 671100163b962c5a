/*
 * Callbacks CouponTicketAdapter uses for card clicks and for an optional custom row view.
 */
package com.eltetec.offerwall.core;

import android.view.View;
import android.view.ViewGroup;

public interface ItemClickListener {

    void onFirstItemClick();

    void onFirstItemSelected(Coupon coupon);

    void onItemClick(Coupon coupon);

    View createCustomView(ViewGroup parent);
}
