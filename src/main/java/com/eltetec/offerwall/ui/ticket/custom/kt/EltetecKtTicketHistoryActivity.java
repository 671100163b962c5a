/*
 * Point history of the KT ticket page.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.ticket.base.EltetecBaseTicketHistoryActivity;

public class EltetecKtTicketHistoryActivity extends EltetecBaseTicketHistoryActivity {

    @Override
    protected Intent createHomeIntent(Context context) {
        return createHomeIntent();
    }

    @Override
    protected Dialog createFilterDialog() {
        return createSearchDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_history_kt;
    }
}
