/*
 * Ticket menu, opened from the ticket page header: help, point history, terms, privacy and customer
 * service.
 */
package com.eltetec.offerwall.ui.ticket.custom.basic;

import android.content.Context;
import android.content.Intent;

import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.ScreenUtils;
import com.eltetec.offerwall.ui.ticket.base.EltetecBaseTicketMenuActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketHistoryActivity;

public class EltetecDefaultTicketMenuActivity extends EltetecBaseTicketMenuActivity {

    /** The first entry (menu category 1, the title of the help screen) opens the help. */
    @Override
    protected Intent createHelpIntent(Context context) {
        return new Intent(context, EltetecDefaultTicketHelpActivity.class);
    }

    @Override
    protected Intent createHistoryIntent(Context context) {
        return ScreenUtils.VENDOR_ID_KT_TICKET.equals(AppListStore.getInstance().getPageId(context))
                ? new Intent(context, EltetecKtTicketHistoryActivity.class)
                : new Intent(context, EltetecDefaultTicketHistoryActivity.class);
    }
}
