/*
 * Exchange of a coupon with SMS authentication, then its result. The bottom layout takes the phone
 * number (a code is sent with sms_send), the received code and the action button, which checks the
 * code (sms_auth) and then buys the coupon (prod_buy). A wrong code shows the server's message and
 * the form stays. The bought coupon (name, number, dates) replaces the form. The KT result screen
 * receives the coupon already bought and only shows it.
 */
package com.eltetec.offerwall.ui.ticket.custom.basic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.CouponBoxItem;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.OfferError;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.ProductViewModel;
import com.eltetec.offerwall.ui.ticket.base.common.EltetecCommonTicketActivity;

public class EltetecDefaultTicketAuthResultActivity extends EltetecCommonTicketActivity {

    protected View actionButton;
    protected View bottomLayout;
    private View contentLayout;
    private View sendButton;
    private EditText phoneInput;
    private EditText codeInput;
    /**
     * Read from the intent extra and sent with the SMS send, SMS auth and purchase requests.
     */
    private int couponIndex;
    /**
     * Stays null until the purchase returns a coupon; while it is null, showResult leaves the form
     * in place.
     */
    private CouponBoxItem boughtCoupon;
    private ProductViewModel viewModel;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there is no intent or no extra, index 0 is used.
        couponIndex = getIntent() == null ? 0 : getIntent().getIntExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", 0);
        initView();
        setListeners();
        // Runs after initView, so bottomLayout and contentLayout have been looked up. With no
        // coupon yet it returns at once.
        showResult();
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }

    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_auth_result;
    }

    public void initView() {
        // The base class views are set up first; the lookups below come after them.
        initViews();
        actionButton = findViewById(R.id.eltetec_confirm);
        bottomLayout = findViewById(R.id.eltetec_footer);
        contentLayout = findViewById(R.id.eltetec_content);
        sendButton = findViewById(R.id.eltetec_check);
        phoneInput = findViewById(R.id.eltetec_phone);
        codeInput = findViewById(R.id.eltetec_edit);
        loadingDialog = DialogUtils.createProgressDialog(this);
        viewModel = new ProductViewModel(this);
        viewModel.getSmsSendSuccess().observe(this, sent -> MessageDialogs.makeShortToast(this, R.string.eltetec_offerwall_ticket_auth_sent).show());
        // A successful code check goes straight on to the purchase. The phone number is read again
        // from the field at this moment, not when the action button was tapped. Its result comes
        // back through getPinDetail to onBought.
        viewModel.getSmsAuthSuccess().observe(this, authed -> viewModel.requestProductBuy(this, offerData, text(phoneInput), couponIndex));
        viewModel.getPinDetail().observe(this, this::onBought);
        // Errors from any of the requests arrive here; the form keeps its input, so the user can
        // try again.
        viewModel.getResultEvent().observe(this, this::showError);
        viewModel.getLoading().observe(this, this::showLoading);
    }

    public void setListeners() {
        initListeners();
        // The send button is optional in the layout, but actionButton is used without a check, so
        // the layout needs eltetec_confirm.
        if (sendButton != null) {
            sendButton.setOnClickListener(new ClickAction() {
                @Override
                public void onSingleClick(View v) {
                    viewModel.requestSmsSend(EltetecDefaultTicketAuthResultActivity.this, offerData, couponIndex, text(phoneInput));
                }
            });
        }
        actionButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // Only the code is checked before the request; an empty phone number is still
                // sent.
                if (TextUtils.isEmpty(text(codeInput))) {
                    MessageDialogs.makeShortToast(EltetecDefaultTicketAuthResultActivity.this, R.string.eltetec_offerwall_ticket_auth_number_waring1).show();
                    return;
                }
                viewModel.requestSmsAuth(EltetecDefaultTicketAuthResultActivity.this, offerData, couponIndex, text(phoneInput), text(codeInput));
            }
        });
    }

    /**
     * Null-safe and trimmed; for example " 1234 " gives "1234", and a null field gives "".
     */
    private static String text(EditText input) {
        return input == null || input.getText() == null ? "" : input.getText().toString().trim();
    }

    private void onBought(CouponBoxItem item) {
        // A null detail is ignored, so the form stays as it was.
        if (item != null) {
            boughtCoupon = item;
            showResult();
        }
    }

    private void showError(OfferError error) {
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            MessageDialogs.makeShortToast(this, error.getMessage()).show();
        }
    }

    private void showLoading(Boolean loading) {
        if (loading) {
            OfferwallUtils.showSafely(loadingDialog);
        } else {
            OfferwallUtils.dismissSafely(loadingDialog);
        }
    }

    /** Before the purchase the form shows; afterwards the bought coupon. */
    public void showResult() {
        if (boughtCoupon == null) {
            return;
        }
        // The form is hidden before the content is shown, so only the coupon remains.
        bottomLayout.setVisibility(View.GONE);
        showContent();
        ((TextView) findViewById(R.id.eltetec_name)).setText(boughtCoupon.getName());
        ((TextView) findViewById(R.id.eltetec_coupon_num)).setText(boughtCoupon.getCouponNumber());
        ((TextView) findViewById(R.id.eltetec_expire_date)).setText(getString(R.string.eltetec_offerwall_kt_ticket_coupon_box_expire, boughtCoupon.getExpireDate()));
    }

    /**
     * Subclasses can override this to change how the coupon area appears.
     */
    protected void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Subclasses override this to go back to their own ticket page.
     */
    protected Intent getTicketIntent(Context context) {
        return new Intent(context, EltetecDefaultTicketActivity.class);
    }

    /** Back to the ticket page, which reloads the points. */
    protected void closeScreen() {
        Intent intent = getTicketIntent(this);
        // With CLEAR_TOP and SINGLE_TOP, a ticket page already in the task is brought forward with
        // the screens above it removed, and that instance receives the intent instead of a new
        // copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openActivity(intent);
        finish();
    }
}
