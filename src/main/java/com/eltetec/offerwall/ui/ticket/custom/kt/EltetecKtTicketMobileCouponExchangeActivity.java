/*
 * Handles the exchange of a mobile KT ticket coupon. The user enters a phone number and ticks the
 * terms box; a separate button opens the terms page in a web view, built from the project id. On
 * confirm, the input is checked, a confirmation dialog shows the phone number, and accepting the
 * dialog asks the view model to buy the product with that number and the coupon index. The pin
 * detail that comes back opens the auth result screen, marked as a mobile coupon.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.CouponBoxItem;
import com.eltetec.offerwall.core.DialogCallback;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.ui.ticket.base.EltetecBaseTicketCouponDetailActivity;

import java.util.Objects;

public class EltetecKtTicketMobileCouponExchangeActivity extends EltetecBaseTicketCouponDetailActivity {

    private static final String TAG = "EltetecKtTicketMobileCouponExchangeActivity";
    private AppCompatEditText phoneInput;
    private AppCompatImageButton termButton;
    private AppCompatCheckBox termCheckBox;

    /**
     * The true extra marks the result as a mobile coupon; a null item opens nothing.
     */
    private void startAuthResult(CouponBoxItem couponBoxItem) {
        if (couponBoxItem != null) {
            Intent intent = createExchangeIntent(this);
            intent.putExtra("ELTETEC_OFFERWALL_MOBILE_COUPON", true);
            intent.putExtra(CouponBoxItem.KEY, couponBoxItem);
            openActivity(intent);
        }
    }

    private void requestExchange(final String phoneNumber) {
        if (viewModel != null) {
            viewModel.requestProductBuy(this, offerData, phoneNumber, couponIndex);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();

        termButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // The terms page address is built by filling the project id into this fixed
                // pattern.
                String uri = String.format("https://offerwall.example/etc/%s/privacy.html",
                        AppListStore.getInstance().getProjectId(EltetecKtTicketMobileCouponExchangeActivity.this));
                OfferwallUtils.openWebView(EltetecKtTicketMobileCouponExchangeActivity.this, uri);
            }
        });

        confirmButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // requireNonNull throws if the field has no text object at all, instead of
                // treating that as an empty entry.
                String phoneNumber = Objects.requireNonNull(phoneInput.getText()).toString();
                // Only the length is checked: a 10-character entry is rejected and any 11
                // characters are accepted, whether or not they are digits.
                if (termCheckBox.isChecked() && !TextUtils.isEmpty(phoneNumber)
                        && phoneNumber.length() == 11) {
                    showConfirmDialog(phoneNumber);
                } else {
                    // Phone problems are reported before a missing consent, so only one dialog
                    // appears per tap.
                    if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                        Dialog dialog = DialogUtils.createAuthDialogById(EltetecKtTicketMobileCouponExchangeActivity.this,
                                offerData, R.string.eltetec_please_insert_phone);
                        dialog.show();
                    } else if (!termCheckBox.isChecked()) {
                        Dialog dialog = DialogUtils.createAuthDialogById(EltetecKtTicketMobileCouponExchangeActivity.this,
                                offerData, R.string.eltetec_offerwall_kt_ticket_mobile_coupon_deatil_term_warning);
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        phoneInput = findViewById(R.id.eltetec_phone);
        termButton = findViewById(R.id.eltetec_term);
        termCheckBox = findViewById(R.id.eltetec_coupon_term);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_mobile_coupon_exchange_kt;
    }

    @Override
    protected Intent createHeaderIntent(Context context) {
        return createHomeIntent();
    }

    @Override
    protected Intent createExchangeIntent(Context context) {
        return new Intent(context, EltetecKtTicketAuthResultActivity.class);
    }

    /**
     * The theme is applied before the checkbox is tinted with the theme colour.
     */
    @Override
    protected void setupHeader() {
        super.setupHeader();
        applyTheme();
        OfferwallUtils.tintCheckBox(this, termCheckBox,
                OfferwallUtils.getThemeColorOrDefault(offerData));
    }

    @Override
    public void observeViewModel() {
        super.observeViewModel();
        viewModel.getPinDetail().observe(this, this::startAuthResult);
    }

    /**
     * The cancel callback is empty, so only confirming sends the buy request, with the phone
     * number that was checked.
     */
    private void showConfirmDialog(String phoneNumber) {
        Dialog dialog = DialogUtils.createCouponExchangeDialog(this, offerData,
                R.string.eltetec_offerwall_dialog_cancel, R.string.eltetec_offerwall_ticket_auth_exchange, phoneNumber,
                new DialogCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        requestExchange(phoneNumber);
                    }
                });
        dialog.show();
    }
}
