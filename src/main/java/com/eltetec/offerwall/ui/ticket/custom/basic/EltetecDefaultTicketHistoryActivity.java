/*
 * Point history of the default ticket page, with the period/condition filter dialog.
 */
package com.eltetec.offerwall.ui.ticket.custom.basic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.ticket.base.EltetecBaseTicketHistoryActivity;

public class EltetecDefaultTicketHistoryActivity extends EltetecBaseTicketHistoryActivity {

    @Override
    protected Intent createHomeIntent(Context context) {
        // The context argument is not used; the base class's no-argument home intent is returned.
        return createHomeIntent();
    }

    @Override
    protected Dialog createFilterDialog() {
        return createSearchDialog();
    }

    @Override
    protected int getLayoutId() {
        // EltetecKtTicketHistoryActivity replaces this layout with the KT one.
        return R.layout.eltetec_activity_ticket_history;
    }
}
