/*
 * Shows the KT-styled coupon list screen: the base coupon activity with the KT layout, a plain
 * vertical list, KT item views, and coupon detail opening the KT detail screen. The extra
 * coupon-box card opens the KT coupon box, and its icon is tinted with the theme colour each time
 * the coupon view updates.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketCouponActivity;

public class EltetecKtTicketCouponActivity extends EltetecDefaultTicketCouponActivity {
    private CardView couponBoxCard;
    private AppCompatImageView couponBoxIcon;

    @Override
    protected Intent getCouponDetailIntent(Context context) {
        return new Intent(context, EltetecKtTicketCouponDetailActivity.class);
    }

    @Override
    public void setListeners() {
        super.setListeners();
        // couponBoxCard is found in initView, which must have run before this listener is
        // attached.
        couponBoxCard.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                Intent couponBoxIntent = new Intent(EltetecKtTicketCouponActivity.this, EltetecKtTicketCouponBoxActivity.class);
                openActivity(couponBoxIntent);
            }
        });
    }

    @Override
    protected Intent getDefaultIntent(Context context) {
        return createContactIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_coupon_kt;
    }

    @Override
    public void initView() {
        super.initView();
        couponBoxCard = findViewById(R.id.eltetec_coupon_box);
        couponBoxIcon = findViewById(R.id.eltetec_coupon_box_icon);
    }

    @Override
    public void updateCouponView() {
        super.updateCouponView();
        int color = OfferwallUtils.getThemeColorOrDefault(offerData);
        // The tint is applied again after every base update, so it follows the current offer data.
        OfferwallUtils.tintImage(couponBoxIcon, color);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        // Uses the same item layout as the KT ticket screen's coupon list.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_item_ticket_coupon_kt, parent, false);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }
}
