/*
 * Shows a static help screen that takes the first menu category as its title. It colors four help
 * cards with the offer color and fills three of them with text built around the point unit. All
 * setup happens in initViews after the views are looked up, and nothing is requested from the view
 * model.
 */
package com.eltetec.offerwall.ui.ticket.base;

import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.ui.ticket.base.common.EltetecCommonTicketActivity;

public abstract class EltetecBaseTicketHelpActivity extends EltetecCommonTicketActivity {
    private CardView help1;
    private CardView help2;
    private CardView help3;
    private CardView help4;

    private AppCompatTextView help1Text;
    private AppCompatTextView help2Text;
    private AppCompatTextView help3Text;


    @Override
    protected int getLayoutResId() {
        return R.layout.eltetec_activity_ticket_help;
    }

    private void setupTexts() {
        titleText.setText(R.string.eltetec_offerwall_ticket_menu_category1);

        // The same color goes on all four cards, including help4, which gets no text here.
        int color = OfferwallUtils.getThemeColorOrDefault(offerData);
        help1.setCardBackgroundColor(color);
        help2.setCardBackgroundColor(color);
        help3.setCardBackgroundColor(color);
        help4.setCardBackgroundColor(color);

        String unit = OfferwallUtils.getPointUnit(offerData);
        String endword1 = this.getString(R.string.point_unit_endword1);
        String endword2 = this.getString(R.string.point_unit_endword2);
        // amountEndword is the unit with one of two particle endings chosen by
        // appendKoreanParticle; each help string takes it as its single format argument.
        String amountEndword = OfferwallUtils.appendKoreanParticle(unit, endword1, endword2);
        help1Text.setText(getString(R.string.eltetec_offerwall_ticket_help_content1, amountEndword));
        help2Text.setText(getString(R.string.eltetec_offerwall_ticket_help_content2, amountEndword));
        help3Text.setText(getString(R.string.eltetec_offerwall_ticket_help_content3, amountEndword));
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public void initViews() {
        super.initViews();
        help1 = findViewById(R.id.eltetec_help1);
        help2 = findViewById(R.id.eltetec_help2);
        help3 = findViewById(R.id.eltetec_help3);
        help4 = findViewById(R.id.eltetec_help4);

        help1Text = findViewById(R.id.eltetec_help1_text);
        help2Text = findViewById(R.id.eltetec_help2_text);
        help3Text = findViewById(R.id.eltetec_help3_text);

        // Must come after the lookups above, since setupTexts writes to those views.
        setupTexts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }
}
