/*
 * Ticket main page (pages 910693/911626; the KT page extends it). Loads the page with
 * ProductViewModel.requestTotalPointProductList (points, coupons, banners), then runs
 * onTicketDataLoaded, updateView and the first updateCouponList. The header menu button opens the
 * ticket menu; the coupon box button opens the coupon list and the history button the point
 * history. Subclasses choose the layout, the item view and the target screens.
 */
package com.eltetec.offerwall.ui.ticket.custom.basic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.Coupon;
import com.eltetec.offerwall.core.CouponTicketAdapter;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.ItemClickListener;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.OfferError;
import com.eltetec.offerwall.core.OfferwallPage;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.ProductViewModel;
import com.eltetec.offerwall.ui.ticket.base.common.EltetecCommonTicketActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses change this screen through the protected hooks: layout, grid, item view, first coupon
 * and the Intent factories. onTicketDataLoaded runs before the view and list are updated.
 */
public class EltetecDefaultTicketActivity extends EltetecCommonTicketActivity {

    protected AppCompatTextView titleView;
    protected AppCompatTextView pointView;
    protected AppCompatTextView myPointLabel;
    protected AppCompatTextView receivePointLabel;
    protected RecyclerView recyclerView;
    protected View couponBoxButton;
    protected View historyButton;
    /**
     * Created on the first list update; later loads replace its items.
     */
    protected CouponTicketAdapter couponAdapter;
    /**
     * Holds the last loaded page. It stays null until the first load, so openCouponList sends 0
     * points until then.
     */
    protected OfferwallPage ticketData;
    private ProductViewModel viewModel;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base reads the offer and sets the layout first, so the view lookups below can find
        // the views.
        super.onCreate(savedInstanceState);
        // Views are found before listeners are set, because setListeners uses couponBoxButton and
        // historyButton.
        initViews();
        initListeners();
        viewModel = new ProductViewModel(this);
        viewModel.getOfferwallPage().observe(this, this::showTicketData);
        viewModel.getResultEvent().observe(this, this::showResult);
        // Observers are registered here, while the request itself is made in onResume.
        viewModel.getLoading().observe(this, this::showLoading);
    }

    @Override
    protected void onResume() {
        // getSelectedCoupon is sent with the request, and the KT page sends null.
        super.onResume();
        // the page is reloaded on every return, so points spent on a coupon show at once
        viewModel.requestTotalPointProductList(this, offerData, getSelectedCoupon());
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }

    @Override
    protected boolean isMainScreen() {
        // True, so the base shows the menu button on this screen.
        return true;
    }

    @Override
    public void initViews() {
        // titleView here and titleText in the base are both found by the id eltetec_title.
        super.initViews();
        initView();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListeners();
    }

    public void initView() {
        titleView = findViewById(R.id.eltetec_title);
        pointView = findViewById(R.id.eltetec_point);
        myPointLabel = findViewById(R.id.eltetec_my_point);
        receivePointLabel = findViewById(R.id.eltetec_reward);
        recyclerView = findViewById(R.id.eltetec_recycler);
        couponBoxButton = findViewById(R.id.eltetec_coupon_box);
        historyButton = findViewById(R.id.eltetec_history);
        loadingDialog = DialogUtils.createProgressDialog(this);
    }

    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket;
    }

    public void setListeners() {
        couponBoxButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                openCouponList();
            }
        });
        historyButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // openActivity attaches the offer to the history screen.
                openActivity(getHistoryIntent(EltetecDefaultTicketActivity.this));
            }
        });
    }

    private void openCouponList() {
        Intent intent = getCouponIntent(this);
        intent.putExtra("ELTETEC_OFFERWALL_TICKET_POINT", ticketData == null ? 0 : ticketData.getTotalPoint());
        openActivity(intent);
    }

    private void showTicketData(OfferwallPage page) {
        // A null page is ignored and keeps the previous data.
        if (page == null) {
            return;
        }
        ticketData = page;
        // The subclass hook runs before the view and the list read ticketData.
        onTicketDataLoaded();
        updateView();
        updateCouponList(ticketData.getCoupons());
    }

    /**
     * Every result event closes the screen. A toast appears only when the message is not empty.
     */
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

    /**
     * Does nothing by default and runs on each load.
     */
    protected void onTicketDataLoaded() {
    }

    public void updateView() {
        titleView.setText(getTicketTitle());
        // Points are formatted with the offer's unit and coloured with the theme colour.
        pointView.setText(OfferwallUtils.formatPointsWithUnit(ticketData.getTotalPoint(), offerData));
        pointView.setTextColor(OfferwallUtils.getThemeColorOrDefault(offerData));
    }

    /** The entry shown first in the list; the KT page has none. */
    protected Coupon getSelectedCoupon() {
        return viewModel.createDefaultCoupon(this);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Shows two columns.
        return new GridLayoutManager(this, 2);
    }

    protected Intent getCouponIntent(Context context) {
        return new Intent(context, EltetecDefaultTicketCouponActivity.class);
    }

    protected Intent getCouponDetailIntent(Context context) {
        return new Intent(context, EltetecDefaultTicketCouponDetailActivity.class);
    }

    protected Intent getHistoryIntent(Context context) {
        return new Intent(context, EltetecDefaultTicketHistoryActivity.class);
    }

    protected Intent getDefaultIntent(Context context) {
        // Reuses the base contact intent, which already carries the offer.
        return createContactIntent();
    }

    /** null: the adapter's own item layout. */
    protected View createItemView(ViewGroup parent) {
        return null;
    }

    protected void updateCouponList(List<Coupon> coupons) {
        // The first call builds the adapter from a copy of the coupons, and later calls hand the
        // new list to replaceItems.
        if (couponAdapter == null) {
            recyclerView.setLayoutManager(createLayoutManager());
            couponAdapter = new CouponTicketAdapter(this, offerData, new ArrayList<>(coupons), true, true, new ItemClickListener() {
                // Left empty; only onFirstItemSelected reacts to the first entry.
                @Override
                public void onFirstItemClick() {
                }

                @Override
                public void onFirstItemSelected(Coupon coupon) {
                    // the first entry stands for the user's own tickets: it opens the coupon list
                    openCouponList();
                }

                @Override
                public void onItemClick(Coupon coupon) {
                    Intent intent = getCouponDetailIntent(EltetecDefaultTicketActivity.this);
                    // The detail screen receives the coupon index and the current total points.
                    intent.putExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", coupon.getIndex());
                    intent.putExtra("ELTETEC_OFFERWALL_TICKET_POINT", ticketData.getTotalPoint());
                    openActivity(intent);
                }

                @Override
                public View createCustomView(ViewGroup parent) {
                    // A null result keeps the adapter's own item layout.
                    return createItemView(parent);
                }
            });
            recyclerView.setAdapter(couponAdapter);
        } else {
            couponAdapter.replaceItems(coupons);
        }
    }
}
