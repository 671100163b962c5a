/*
 * Terms screen of the ticket pages, shown until the terms are agreed (EltetecOfferwall). The term
 * link opens the terms page; agreeing needs the check box, stores the flag read by
 * AppListStore.isTermsAgreed and opens the ticket page with the offer; cancel closes the screen.
 */
package com.eltetec.offerwall.ui.ticket.custom.basic;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.ui.ticket.base.common.EltetecCommonTicketActivity;

public class EltetecDefaultTicketTermActivity extends EltetecCommonTicketActivity {

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up before the listeners that use them are attached.
        initViews();
        initListeners();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.eltetec_activity_ticket_term;
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }

    /**
     * EltetecKtTicketTermActivity overrides this to open the KT ticket page after agreement.
     */
    protected Intent getTicketIntent() {
        return new Intent(this, EltetecDefaultTicketActivity.class);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Looked up once; its state is read when OK is tapped.
        final CompoundButton check = findViewById(R.id.eltetec_check);
        findViewById(R.id.eltetec_term).setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // The project id fills the %s in the URL, so each project gets its own terms page.
                OfferwallUtils.openWebView(EltetecDefaultTicketTermActivity.this, String.format("https://offerwall.example/etc/%s/agree.html", AppListStore.getInstance().getProjectId(EltetecDefaultTicketTermActivity.this)));
            }
        });
        findViewById(R.id.eltetec_term_cancel).setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // Closing stores nothing, so the terms screen is shown again next time.
                finish();
            }
        });
        findViewById(R.id.eltetec_term_ok).setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // Without the check box, nothing is stored and the screen stays open.
                if (!check.isChecked()) {
                    MessageDialogs.makeShortToast(EltetecDefaultTicketTermActivity.this, R.string.eltetec_please_agree_term).show();
                    return;
                }
                // The flag is saved before the ticket page opens. The screen then finishes, so
                // Back from the ticket page does not return here.
                AppListStore.getInstance().setTermsAgreed(EltetecDefaultTicketTermActivity.this, true);
                openActivity(getTicketIntent());
                finish();
            }
        });
    }
}
