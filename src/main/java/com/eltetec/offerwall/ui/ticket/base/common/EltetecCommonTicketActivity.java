/*
 * Common base of the ticket and coupon shop screens. onCreate reads the offer (OfferData.TAG) from
 * saved state or from the launching intent and sets the subclass layout; each subclass then calls
 * initViews and initListeners itself. The shared header holds a back button, the title, a home
 * button (headerButton, hidden until a subclass shows it) and, on the main screen only, the menu
 * button.
 */
package com.eltetec.offerwall.ui.ticket.base.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.ScreenUtils;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketMenuActivity;

public abstract class EltetecCommonTicketActivity extends AppCompatActivity {

    protected static String TAG = "EltetecTicket";

    protected OfferData offerData;

    protected View backButton;
    protected TextView titleText;
    protected View headerButton;
    protected View menuButton;

    protected abstract int getLayoutResId();

    protected abstract boolean isMainScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            offerData = (OfferData) savedInstanceState.getSerializable(OfferData.TAG);
        } else if (getIntent() != null) {
            offerData = (OfferData) getIntent().getSerializableExtra(OfferData.TAG);
        }
        setContentView(getLayoutResId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(OfferData.TAG, offerData);
    }

    public void initViews() {
        backButton = findViewById(R.id.eltetec_back);
        titleText = findViewById(R.id.eltetec_title);
        headerButton = findViewById(R.id.eltetec_header);
        menuButton = findViewById(R.id.eltetec_menu);
        if (menuButton != null) {
            menuButton.setVisibility(isMainScreen() ? View.VISIBLE : View.GONE);
        }
    }

    public void initListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(new ClickAction() {
                @Override
                public void onSingleClick(View v) {
                    onBackPressed();
                }
            });
        }
        if (menuButton != null) {
            menuButton.setOnClickListener(new ClickAction() {
                @Override
                public void onSingleClick(View v) {
                    openActivity(new Intent(EltetecCommonTicketActivity.this, EltetecDefaultTicketMenuActivity.class));
                }
            });
        }
    }

    public void setHeaderTitle(int resId) {
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    protected String getTicketTitle() {
        return offerData.getViewInfo().getTitle();
    }

    /** Follows the offer's light/dark setting. */
    public void applyTheme() {
        OfferwallUtils.applyNightModeByType(this, offerData);
    }

    /** Starts a ticket screen with this screen's offer attached. */
    public void openActivity(Intent intent) {
        intent.putExtra(OfferData.TAG, offerData);
        startActivity(intent);
    }

    /** The ticket main page of this project: the KT page for 910913, the default one otherwise. */
    protected Intent createHomeIntent() {
        Intent intent = ScreenUtils.VENDOR_ID_KT_TICKET.equals(AppListStore.getInstance().getPageId(this))
                ? new Intent().setClassName(this, "com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketActivity")
                : new Intent(this, EltetecDefaultTicketActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(OfferData.TAG, offerData);
        return intent;
    }

    /** The customer service (contact) screen, with the offer attached. */
    protected Intent createContactIntent() {
        Intent intent = new Intent().setClassName(this, "com.eltetec.offerwall.ui.contact.EltetecContactActivity");
        intent.putExtra(OfferData.TAG, offerData);
        return intent;
    }
}
