/*
 * Coupon list of the default ticket page: two columns of the adapter's own item view, each
 * opening EltetecDefaultTicketCouponDetailActivity; the header button goes back to the ticket page.
 */
package com.eltetec.offerwall.ui.ticket.custom.basic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.ticket.base.EltetecBaseTicketCouponActivity;

public class EltetecDefaultTicketCouponActivity extends EltetecBaseTicketCouponActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_coupon;
    }

    @Override
    protected Intent createHeaderIntent(Context context) {
        return getDefaultIntent(context);
    }

    @Override
    protected Intent createCouponIntent(Context context) {
        return getCouponDetailIntent(context);
    }

    protected Intent getCouponDetailIntent(Context context) {
        return new Intent(context, EltetecDefaultTicketCouponDetailActivity.class);
    }

    /** The ticket page this list belongs to. */
    protected Intent getDefaultIntent(Context context) {
        return createHomeIntent();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The base views come first, then this class's hook.
        initView();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        setListeners();
    }

    /**
     * Empty hooks for subclasses, called from initViews, initListeners and setupHeader.
     */
    public void initView() {
    }

    public void setListeners() {
    }

    @Override
    public void setupHeader() {
        super.setupHeader();
        // Runs after the base header has been set up, so a subclass sees a finished header.
        updateCouponView();
    }

    public void updateCouponView() {
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two items per row.
        return new GridLayoutManager(this, 2);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        return null;
    }
}
