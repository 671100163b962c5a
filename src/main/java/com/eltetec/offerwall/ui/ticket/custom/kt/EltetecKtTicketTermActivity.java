/*
 * Terms screen of the KT ticket page; on agreement it opens EltetecKtTicketActivity.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import android.content.Intent;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketTermActivity;

public class EltetecKtTicketTermActivity extends EltetecDefaultTicketTermActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.eltetec_activity_ticket_term_kt;
    }

    @Override
    protected Intent getTicketIntent() {
        return new Intent(this, EltetecKtTicketActivity.class);
    }
}
