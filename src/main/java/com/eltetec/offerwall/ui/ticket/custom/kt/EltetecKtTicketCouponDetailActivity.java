/*
 * Shows the detail of one KT ticket coupon on top of the default detail screen. bindCoupon fills
 * in the name, the required points and the description, shows the points to deduct and the points
 * that remain, and treats every coupon type other than 1 as a mobile coupon. The confirm button
 * checks the terms box first and then the remaining points. With enough points, a mobile coupon
 * opens the mobile exchange screen, and any other coupon asks the view model for a KT exchange;
 * the pin detail that comes back opens the auth result screen. A failed check shows an auth dialog
 * whose message matches the missing step.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.Coupon;
import com.eltetec.offerwall.core.CouponBoxItem;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketCouponDetailActivity;

public class EltetecKtTicketCouponDetailActivity extends EltetecDefaultTicketCouponDetailActivity {

    private AppCompatTextView totalPointView;
    private AppCompatTextView remainPointView;
    private AppCompatTextView deductPointView;
    private AppCompatCheckBox termCheckBox;
    /**
     * Holds the user's points minus the coupon's points and can be negative. It stays 0 until
     * bindCoupon runs, and 0 passes the points check.
     */
    private int remainPoint;
    /**
     * Decides both the confirm path and which terms warning is shown; bindCoupon sets it from the
     * coupon type.
     */
    private boolean isMobileCoupon = false;

    /**
     * Runs when the pin detail arrives after a KT exchange; a null item is ignored. The false
     * extra tells the result screen that the coupon is not a mobile one.
     */
    private void startAuthResult(CouponBoxItem couponBoxItem) {
        if (couponBoxItem != null) {
            Intent intent = createExchangeIntent(this);
            intent.putExtra("ELTETEC_OFFERWALL_MOBILE_COUPON", false);
            intent.putExtra(CouponBoxItem.KEY, couponBoxItem);
            openActivity(intent);
        }
    }

    private void requestExchange() {
        if (viewModel != null) {
            viewModel.requestKtExchange(this, offerData, couponIndex);
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        confirmButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // Consent is checked before points, so a user who has neither sees only the terms
                // warning.
                if (termCheckBox.isChecked()) {
                    if (remainPoint >= 0) {
                        if (isMobileCoupon) {
                            openMobileExchange();
                        } else {
                            requestExchange();
                        }
                    } else {
                        Dialog dialog = DialogUtils.createAuthDialogById(EltetecKtTicketCouponDetailActivity.this,
                                offerData, R.string.eltetec_offerwall_kt_ticket_coupon_detail_point_not_enough);
                        dialog.show();
                    }
                } else {
                    if (isMobileCoupon) {
                        Dialog dialog = DialogUtils.createAuthDialogById(EltetecKtTicketCouponDetailActivity.this,
                                offerData, R.string.eltetec_offerwall_kt_ticket_mobile_coupon_detail_term_waring);
                        dialog.show();
                    } else {
                        Dialog dialog = DialogUtils.createAuthDialogById(EltetecKtTicketCouponDetailActivity.this,
                                offerData, R.string.eltetec_offerwall_kt_ticket_coupon_detail_term_waring);
                        dialog.show();
                    }

                }
            }
        });
    }

    /**
     * Passes the coupon index and the user's points to the mobile exchange screen. This screen
     * then finishes, so going back from that screen does not return here.
     */
    private void openMobileExchange() {
        Intent intent = new Intent(this, EltetecKtTicketMobileCouponExchangeActivity.class);
        intent.putExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", couponIndex);
        intent.putExtra("ELTETEC_OFFERWALL_TICKET_POINT", point);
        openActivity(intent);
        finish();
    }

    @Override
    public void bindCoupon(Coupon coupon) {
        super.bindCoupon(coupon);
        nameText.setText(coupon.getName());
        pointText.setText(getString(R.string.eltetec_offerwall_kt_ticket_point_unit, OfferwallUtils.formatNumber(requiredPoint)));
        String description = coupon.getDescription();
        // Only type 1 counts as a regular coupon; every other type value selects the mobile terms
        // text and the mobile exchange path.
        if (coupon.getType() == 1) {
            termCheckBox.setText(R.string.eltetec_offerwall_kt_ticket_coupon_detail_term);
            isMobileCoupon = false;
        } else {
            termCheckBox.setText(R.string.eltetec_offerwall_kt_ticket_mobile_coupon_detail_term);
            isMobileCoupon = true;
        }
        descText.setText(description);
        deductPointView.setText(OfferwallUtils.formatPointsWithUnit(coupon.getPoint(), offerData));
        // For example, 5000 points and a 3000-point coupon leave 2000. With 1000 points the result
        // is -2000: the view shows 0, but confirm opens the not-enough-points dialog.
        remainPoint = point - coupon.getPoint();
        remainPointView.setText(OfferwallUtils.formatPointsWithUnit(Math.max(remainPoint, 0), offerData));
    }

    @Override
    protected Intent createHeaderIntent(Context context) {
        return createHomeIntent();
    }

    @Override
    protected Intent createExchangeIntent(Context context) {
        return new Intent(context, EltetecKtTicketAuthResultActivity.class);
    }

    @Override
    public void initViews() {
        super.initViews();
        totalPointView = findViewById(R.id.eltetec_total_point);
        deductPointView = findViewById(R.id.eltetec_deduct_point);
        remainPointView = findViewById(R.id.eltetec_remain_point);
        termCheckBox = findViewById(R.id.eltetec_coupon_term);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_coupon_detail_kt;
    }

    /**
     * The total-point view and checkbox take the theme colour, falling back to the default
     * when none is set.
     */
    @Override
    public void setupHeader() {
        super.setupHeader();
        int color = OfferwallUtils.getThemeColorOrDefault(offerData);
        totalPointView.setTextColor(color);
        OfferwallUtils.tintCheckBox(this, termCheckBox, color);
        // Shows the user's full point balance in the theme-coloured view, next to the deducted and
        // remaining amounts set in bindCoupon.
        totalPointView.setText(OfferwallUtils.formatPointsWithUnit(point, offerData));
        applyTheme();
    }

    @Override
    public void observeViewModel() {
        super.observeViewModel();
        // Adds the pin detail observer on top of the superclass observers; only KT exchange
        // results opened from this screen reach startAuthResult.
        viewModel.getPinDetail().observe(this, this::startAuthResult);
    }

}
