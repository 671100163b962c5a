/*
 * Shows the coupon box for the KT ticket flow: on create it reads whether it was opened from the
 * ticket page, builds the views and two view models, and asks for an SDK key using the offer's
 * public key. The key comes back through the SDK key view model's live data, and only a key that
 * passes checkSdkKey leads to a coupon request. The returned pin list switches between the
 * recycler list and the not-found view, the loading flag shows or hides a progress dialog, and any
 * result error shows a toast and closes the screen. The back button and system back both call
 * goToTicketPage.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.CouponBoxAdapter;
import com.eltetec.offerwall.core.CouponBoxItem;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferError;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.OfferwallViewModel;
import com.eltetec.offerwall.core.ProductViewModel;
import com.eltetec.offerwall.ui.ticket.base.common.EltetecCommonTicketActivity;

import java.util.List;

public class EltetecKtTicketCouponBoxActivity extends EltetecCommonTicketActivity {

    private static final String TAG = "EltetecKtTicketCouponBoxActivity";

    private RecyclerView recyclerView;
    private RelativeLayout notFoundView;
    private Dialog loadingDialog;

    private boolean fromTicketPage;

    private ProductViewModel couponViewModel;
    private OfferwallViewModel sdkKeyViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved state takes priority over the intent extra, and onSaveInstanceState writes
            // the flag back under this same key, so it survives recreation.
            fromTicketPage = savedInstanceState.getBoolean("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX");
        } else if (getIntent() != null) {
            fromTicketPage = getIntent().getBooleanExtra("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX", false);
        }
        // initViews must run before requestSdkKey because it creates both view models and
        // registers their observers; in the other order the null check in requestSdkKey would skip
        // the request without any message.
        initViews();
        applyTheme();
        initListeners();
        // Coupons are not fetched here; the SDK key arrives first through the SDK key view model,
        // and checkSdkKey then starts the coupon request.
        requestSdkKey();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.eltetec_activity_ticket_coupon_box_kt;
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        headerButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                startActivity(createHomeIntent());
            }
        });
        backButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                goToTicketPage();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerView = findViewById(R.id.eltetec_recycler);
        notFoundView = findViewById(R.id.eltetec_not_found);
        loadingDialog = DialogUtils.createProgressDialog(this);
        couponViewModel = new ProductViewModel(this);
        sdkKeyViewModel = new OfferwallViewModel(this);
        observeViewModels();
    }

    private void observeViewModels() {
        // Each observer is bound to this activity's lifecycle, so results arriving after the
        // activity is destroyed are not delivered.
        couponViewModel.getPinList().observe(this, this::updateCouponVisibility);
        couponViewModel.getResultEvent().observe(this, this::showErrorAndFinish);
        couponViewModel.getLoading().observe(this, this::setLoading);
        sdkKeyViewModel.getSdkKey().observe(this, this::checkSdkKey);
    }

    /**
     * The screen closes on every result event; the toast appears only when the error has a
     * non-empty message.
     */
    private void showErrorAndFinish(OfferError error) {
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            MessageDialogs.makeShortToast(this, error.getMessage()).show();
        }
        finish();
    }

    private void setLoading(Boolean isLoading) {
        if (isLoading) {
            OfferwallUtils.showSafely(loadingDialog);
        } else {
            OfferwallUtils.dismissSafely(loadingDialog);
        }
    }

    private void checkSdkKey(String sdkKey) {
        // Keys that are empty or 16 characters or fewer are rejected: a 16-character key shows the
        // invalid-key toast and finishes, while a 17-character key goes on to requestCoupons.
        if (TextUtils.isEmpty(sdkKey) || sdkKey.length() <= 16) {
            MessageDialogs.makeShortToast(this, R.string.eltetec_offerwall_invalid_sdk_key).show();
            finish();
            return;
        }
        requestCoupons(sdkKey);
    }

    /**
     * A null or empty list shows only the not-found view; a list with at least one entry hides it
     * and fills the recycler.
     */
    private void updateCouponVisibility(List pinList) {
        if (pinList != null && pinList.size() > 0) {
            notFoundView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            showCouponList(pinList);
        } else {
            notFoundView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call builds a new layout manager and adapter, so every list update replaces the whole
     * list instead of changing the existing adapter.
     */
    private void showCouponList(List<CouponBoxItem> pinList) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        CouponBoxAdapter couponBoxAdapter = new CouponBoxAdapter(this, offerData, pinList);
        recyclerView.setAdapter(couponBoxAdapter);
    }

    private void requestCoupons(String sdkKey) {
        if (couponViewModel != null) {
            couponViewModel.requestCouponBox(this, offerData, sdkKey);
        }
    }

    private void requestSdkKey() {
        if (sdkKeyViewModel != null) {
            OfferwallUtils.requestSdkKey(sdkKeyViewModel, this, offerData.getPubkey());
        }
    }

    @Override
    public void onBackPressed() {
        goToTicketPage();
    }

    /**
     * With the flag set, CLEAR_TOP together with SINGLE_TOP brings an existing ticket activity
     * forward and removes the activities above it. This screen finishes in both cases.
     */
    private void goToTicketPage() {
        if (fromTicketPage) {
            Intent intent = new Intent(this, EltetecKtTicketActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openActivity(intent);
        }
        finish();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The offer data is stored only when present, and the flag is always stored so that
        // onCreate can restore it.
        if (offerData != null) {
            outState.putSerializable(OfferData.TAG, offerData);
        }
        outState.putBoolean("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX", fromTicketPage);
    }

}
