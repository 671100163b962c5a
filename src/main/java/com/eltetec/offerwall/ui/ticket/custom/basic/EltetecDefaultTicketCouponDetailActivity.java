/*
 * Coupon detail of the default ticket page; the exchange goes on to the SMS authentication screen
 * (EltetecDefaultTicketAuthResultActivity), the header button back to the ticket page.
 */
package com.eltetec.offerwall.ui.ticket.custom.basic;

import android.content.Context;
import android.content.Intent;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.ticket.base.EltetecBaseTicketCouponDetailActivity;

public class EltetecDefaultTicketCouponDetailActivity extends EltetecBaseTicketCouponDetailActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_coupon_detail;
    }

    @Override
    protected Intent createHeaderIntent(Context context) {
        return createHomeIntent();
    }

    @Override
    protected Intent createExchangeIntent(Context context) {
        return new Intent(context, EltetecDefaultTicketAuthResultActivity.class);
    }
}
