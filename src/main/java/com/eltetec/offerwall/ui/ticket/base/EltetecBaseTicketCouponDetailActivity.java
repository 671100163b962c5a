/*
 * Loads one ticket coupon by index, shows its image, brand, name, description and required points,
 * and lets the user go on to exchange it when the balance covers the cost. onCreate reads the
 * coupon index and the balance from saved state or from the intent. initViews looks up the views,
 * creates a ProductViewModel, requests the detail and subscribes to it, and setupHeader then
 * applies the offer color. bindCoupon fills the views and records requiredPoint, which the confirm
 * button compares against point.
 */
package com.eltetec.offerwall.ui.ticket.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.Coupon;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.NetworkManagerProvider;
import com.eltetec.offerwall.core.OfferError;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.ProductViewModel;
import com.eltetec.offerwall.ui.ticket.base.common.EltetecCommonTicketActivity;
import com.eltetec.offerwall.util.network.tools.ImageLoader;
import com.eltetec.offerwall.util.network.tools.NetworkImageView;

public abstract class EltetecBaseTicketCouponDetailActivity extends EltetecCommonTicketActivity {
    protected ProductViewModel viewModel;

    /**
     * Index of the coupon to load and to pass to the exchange screen; 0 when neither saved state
     * nor the intent supplies it.
     */
    protected int couponIndex;
    /**
     * Set only from the bound coupon, so it stays 0 until the detail arrives.
     */
    protected int requiredPoint;
    /**
     * User balance handed over by the coupon list; this screen only compares it and never changes
     * it.
     */
    protected int point;

    private NetworkImageView image;
    private AppCompatTextView brand;
    protected AppCompatTextView nameText;
    protected AppCompatTextView pointText;
    protected AppCompatTextView descText;
    protected CardView confirmButton;

    private Dialog loadingDialog;
    private ImageLoader imageLoader;

    // Shows the returned message, if any, and closes the screen.
    private void showResult(OfferError error) {
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            MessageDialogs.makeShortToast(this, error.getMessage()).show();
        }
        finish();
    }

    private void showLoading(Boolean loading) {
        if (loading) {
            OfferwallUtils.showSafely(loadingDialog);
        } else {
            OfferwallUtils.dismissSafely(loadingDialog);
        }
    }

    private void showCoupon(Coupon coupon) {
        if (coupon != null) {
            bindCoupon(coupon);
        }
    }

    private void loadCoupon() {
        if (viewModel != null) {
            viewModel.requestProductDetail(this, offerData, couponIndex);
        }
    }

    protected abstract int getLayoutId();

    protected abstract Intent createHeaderIntent(Context context);

    protected abstract Intent createExchangeIntent(Context context);

    /**
     * requiredPoint is set only here, so an override that skips this method leaves the confirm
     * check at its previous value.
     */
    protected void bindCoupon(Coupon coupon) {
        requiredPoint = coupon.getPoint();
        // These four views are null-checked because findViewById returns null when a subclass
        // layout lacks the id.
        if (image != null) {
            image.setImageUrl(coupon.getImageUrl(), imageLoader);
        }
        if (brand != null) {
            brand.setText(coupon.getBrand());
        }
        if (nameText != null) {
            nameText.setText(coupon.getName());
        }
        descText.setText(coupon.getDescription());
        if (pointText != null) {
            pointText.setText(OfferwallUtils.formatPointsWithUnit(requiredPoint, offerData));
        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        headerButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                openActivity(createHeaderIntent(EltetecBaseTicketCouponDetailActivity.this));
            }
        });
        confirmButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View view) {
                // Example: with point 500 and requiredPoint 300, the exchange screen opens with
                // the coupon index; with point 200, the not-enough toast appears instead. Before a
                // coupon is bound, requiredPoint is 0, so any balance of 0 or more passes.
                if (point >= requiredPoint) {
                    Intent intent = createExchangeIntent(EltetecBaseTicketCouponDetailActivity.this);
                    intent.putExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", couponIndex);
                    openActivity(intent);
                } else {
                    String notEnoughPoint = EltetecBaseTicketCouponDetailActivity.this.getString(R.string.eltetec_offerwall_ticket_coupon_point_not_enough);
                    String endword1 = getString(R.string.point_unit_endword3);
                    String endword2 = getString(R.string.point_unit_endword4);
                    // The format argument is the point unit with one of two particle endings,
                    // which appendKoreanParticle picks from the unit.
                    notEnoughPoint = String.format(notEnoughPoint, OfferwallUtils.appendKoreanParticle(OfferwallUtils.getPointUnit(offerData), endword1, endword2));
                    MessageDialogs.makeShortToast(EltetecBaseTicketCouponDetailActivity.this, notEnoughPoint).show();
                }
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        image = findViewById(R.id.eltetec_image);
        brand = findViewById(R.id.eltetec_brand);
        nameText = findViewById(R.id.eltetec_name);
        pointText = findViewById(R.id.eltetec_point);
        descText = findViewById(R.id.eltetec_desc);
        confirmButton = findViewById(R.id.eltetec_confirm);

        loadingDialog = DialogUtils.createProgressDialog(this);
        imageLoader = NetworkManagerProvider.getImageLoader(this);

        // The request goes out before the observers attach; LiveData hands an observer its latest
        // value once it becomes active.
        viewModel = new ProductViewModel(this);
        loadCoupon();
        observeViewModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority, so a recreated screen reloads the same coupon with the same
        // balance.
        if (savedInstanceState != null) {
            couponIndex = savedInstanceState.getInt("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX");
            point = savedInstanceState.getInt("ELTETEC_OFFERWALL_TICKET_POINT");
        } else if (getIntent() != null) {
            couponIndex = getIntent().getIntExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", 0);
            point = getIntent().getIntExtra("ELTETEC_OFFERWALL_TICKET_POINT", 0);
        }
        // setupHeader runs last because it colors confirmButton and pointText, and initViews is
        // what looks them up.
        initViews();
        initListeners();
        setupHeader();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved under the keys that onCreate reads back.
        outState.putSerializable("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", couponIndex);
        outState.putSerializable("ELTETEC_OFFERWALL_TICKET_POINT", point);
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }

    protected void setupHeader() {
        setHeaderTitle(R.string.eltetec_offerwall_ticket_coupon);
        headerButton.setVisibility(View.VISIBLE);
        // One color drives both the confirm button's background and the point text.
        int color = OfferwallUtils.getThemeColorOrDefault(offerData);
        confirmButton.setCardBackgroundColor(color);

        if (pointText != null) {
            pointText.setTextColor(color);
        }
    }

    protected void observeViewModel() {
        // showCoupon ignores a null detail, and any result event closes the screen through
        // showResult.
        viewModel.getProductDetail().observe(this, this::showCoupon);
        viewModel.getResultEvent().observe(this, this::showResult);
        viewModel.getLoading().observe(this, this::showLoading);
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }
}
