/*
 * Shows the result of exchanging a coupon in the KT style. A missing coupon gives a toast and
 * closes the screen; otherwise the coupon details are shown, with a reduced layout for mobile
 * coupons. The coupon and the mobile flag come from saved state or the intent and are saved again
 * for recreation. The action button opens the contact screen for a result, and a result carrying
 * the coupon-box flag closes this screen too.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.CouponBoxItem;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.NetworkManagerProvider;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketAuthResultActivity;
import com.eltetec.offerwall.util.network.tools.ImageLoader;
import com.eltetec.offerwall.util.network.tools.NetworkImageView;

public class EltetecKtTicketAuthResultActivity extends EltetecDefaultTicketAuthResultActivity {
    private FrameLayout shopButton;
    private AppCompatTextView title;
    private AppCompatTextView couponDesc;
    private AppCompatTextView desc;
    private CardView couponBoxCard;
    private NetworkImageView couponImage;
    private AppCompatTextView couponName;
    private AppCompatTextView pointText;
    private AppCompatTextView payDate;
    private AppCompatTextView expireDate;
    private AppCompatTextView couponNum;
    private AppCompatImageView couponBoxIconView;
    private AppCompatImageView checkImage;

    /**
     * Null means the exchange produced no coupon; showResult then reports failure and closes the
     * screen.
     */
    private CouponBoxItem couponInfo;
    private ImageLoader imageLoader;
    private CardView couponNoCard;
    private AppCompatTextView completeTitle;

    /**
     * True for mobile coupons, which hide the coupon number, the coupon-box card and the pay and
     * expire dates.
     */
    private boolean isMobileCoupon;

    private ActivityResultLauncher<Intent> contactLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes precedence over the intent, so a recreated screen shows the same
        // coupon. Both are read before super.onCreate, so anything the base onCreate runs already
        // sees them.
        if (savedInstanceState != null) {
            couponInfo = (CouponBoxItem) savedInstanceState.getSerializable(CouponBoxItem.TAG);
            isMobileCoupon = savedInstanceState.getBoolean("ELTETEC_OFFERWALL_MOBILE_COUPON");
        } else if (getIntent() != null) {
            couponInfo = (CouponBoxItem) getIntent().getSerializableExtra(CouponBoxItem.TAG);
            isMobileCoupon = getIntent().getBooleanExtra("ELTETEC_OFFERWALL_MOBILE_COUPON", false);
        }
        super.onCreate(savedInstanceState);
        // Registered inside onCreate, because activity result launchers have to be registered
        // before the activity is started.
        registerResultLauncher();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (couponInfo != null) {
            outState.putSerializable(CouponBoxItem.TAG, couponInfo);
        }
        outState.putBoolean("ELTETEC_OFFERWALL_MOBILE_COUPON", isMobileCoupon);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_auth_result_kt;
    }

    @Override
    public void initView() {
        super.initView();
        shopButton = findViewById(R.id.eltetec_shop);
        title = findViewById(R.id.eltetec_title);
        completeTitle = findViewById(R.id.eltetec_complete_title);
        couponDesc = findViewById(R.id.eltetec_coupon_desc);
        desc = findViewById(R.id.eltetec_desc);
        couponBoxCard = findViewById(R.id.eltetec_coupon_box);
        couponImage = findViewById(R.id.eltetec_image);
        couponName = findViewById(R.id.eltetec_name);
        pointText = findViewById(R.id.eltetec_point);
        payDate = findViewById(R.id.eltetec_pay_date);
        expireDate = findViewById(R.id.eltetec_expire_date);
        couponNum = findViewById(R.id.eltetec_coupon_num);
        couponBoxIconView = findViewById(R.id.eltetec_coupon_box_icon);
        checkImage = findViewById(R.id.eltetec_check_image);
        couponNoCard = findViewById(R.id.eltetec_coupon_no);

        imageLoader = NetworkManagerProvider.getImageLoader(this);
    }

    @Override
    public void setListeners() {
        super.setListeners();
        actionButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // Launched for a result with the coupon-box flag set, so that onContactResult
                // can close this screen when the flag comes back.
                Intent contactIntent = createContactIntent();
                contactIntent.putExtra("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX", true);
                contactLauncher.launch(contactIntent);
            }
        });
        couponBoxCard.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // Opened as a plain activity, so its result never reaches onContactResult.
                Intent couponBoxIntent = new Intent(EltetecKtTicketAuthResultActivity.this, EltetecKtTicketCouponBoxActivity.class);
                couponBoxIntent.putExtra("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX", true);
                openActivity(couponBoxIntent);
            }
        });
    }

    @Override
    public void showResult() {
        if (couponInfo == null) {
            // 실패 처리
            MessageDialogs.makeShortToast(this, isMobileCoupon ? R.string.eltetec_offerwall_kt_ticket_mobile_coupon_change_result_confirm : R.string.eltetec_offerwall_kt_ticket_coupon_change_result_confirm).show();
            closeScreen();
        } else {
            // Hides the shop button and the bottom layout before showing the content.
            shopButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            showContent();
            // 모바일 쿠폰 보여주는 케이스 별로 ui 변경 처리
            if (this.isMobileCoupon) {
                completeTitle.setText(R.string.eltetec_offerwall_kt_ticket_moblie_coupon_change_result_title1);
                couponDesc.setText(R.string.eltetec_offerwall_ticket_mobile_auth_result_waring);
                couponNoCard.setVisibility(View.GONE);
                couponBoxCard.setVisibility(View.GONE);
                payDate.setVisibility(View.GONE);
                expireDate.setVisibility(View.GONE);
            } else {
                completeTitle.setText(R.string.eltetec_offerwall_kt_ticket_coupon_change_result_title1);
                couponDesc.setText(R.string.eltetec_offerwall_ticket_auth_result_waring);
                couponNoCard.setVisibility(View.VISIBLE);
                couponBoxCard.setVisibility(View.VISIBLE);
                payDate.setVisibility(View.VISIBLE);
                expireDate.setVisibility(View.VISIBLE);
            }
            desc.setText(couponInfo.getDescription());
            couponImage.setImageUrl(couponInfo.getImageUrl(), imageLoader);
            couponName.setText(couponInfo.getName());
            // Point, pay date and expire date are put into string resources. The dates are set
            // even when hidden, so the mobile case only changes visibility.
            pointText.setText(getString(R.string.eltetec_offerwall_kt_ticket_point_unit, OfferwallUtils.formatNumber(couponInfo.getPoint())));
            payDate.setText(getString(R.string.eltetec_offerwall_kt_ticket_coupon_box_pay, couponInfo.getPayDate()));
            expireDate.setText(getString(R.string.eltetec_offerwall_kt_ticket_coupon_box_expire, couponInfo.getExpireDate()));
            couponNum.setText(couponInfo.getCouponNumber());

            int color = OfferwallUtils.getThemeColorOrDefault(offerData);
            // The theme colour is used directly as the text colour and as the tint for both
            // icons.
            pointText.setTextColor(color);
            couponNum.setTextColor(color);
            OfferwallUtils.tintImage(couponBoxIconView, color);
            OfferwallUtils.tintImage(checkImage, color);
        }
    }

    @Override
    protected Intent getTicketIntent(Context context) {
        return new Intent(context, EltetecKtTicketActivity.class);
    }

    /**
     * Closes this screen only when the result is OK and its extras hold the coupon-box flag as
     * true; a cancelled result or missing extras leave it open.
     */
    private void onContactResult(ActivityResult result) {
        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() != null && result.getData().getExtras() != null) {
                if (result.getData().getExtras().getBoolean("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX")) {
                    closeScreen();
                }
            }
        }
    }

    private void registerResultLauncher() {
        contactLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onContactResult(result));
    }
}
