/*
 * Ticket help (how tickets are earned and used), opened from the ticket menu.
 */
package com.eltetec.offerwall.ui.ticket.custom.basic;

import com.eltetec.offerwall.ui.ticket.base.EltetecBaseTicketHelpActivity;

public class EltetecDefaultTicketHelpActivity extends EltetecBaseTicketHelpActivity {
}
