/*
 * Point history of the KT ticket page: the default history screen in the KT layout.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketHistoryActivity;

public class EltetecKtTicketHistoryActivity extends EltetecDefaultTicketHistoryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_history_kt;
    }
}
