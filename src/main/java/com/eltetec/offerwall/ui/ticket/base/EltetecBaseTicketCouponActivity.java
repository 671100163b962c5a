/*
 * Lists ticket coupons for exchange and passes the user's point balance on to the chosen coupon's
 * detail screen. onCreate restores the balance from saved state or from the launching intent.
 * initViews then creates a ProductViewModel, requests the product list and subscribes to its
 * coupon, result and loading streams. Coupons fill a RecyclerView whose layout manager, item view
 * and target screens the subclass supplies. Any result event closes the screen.
 */
package com.eltetec.offerwall.ui.ticket.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.CouponTicketAdapter;
import com.eltetec.offerwall.core.Coupon;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.ItemClickListener;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferError;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.ProductViewModel;
import com.eltetec.offerwall.ui.ticket.base.common.EltetecCommonTicketActivity;

import java.util.List;

public abstract class EltetecBaseTicketCouponActivity extends EltetecCommonTicketActivity {
    /**
     * Balance received under ELTETEC_OFFERWALL_TICKET_POINT and handed unchanged to each detail
     * screen; it is 0 when the intent lacks the extra.
     */
    private int point;
    private ProductViewModel viewModel;

    private RecyclerView recyclerView;
    /**
     * Created on the first non-empty coupon list and reused afterward, so later lists only swap
     * items.
     */
    private CouponTicketAdapter adapter;
    private Dialog loadingDialog;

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

    private void setCoupons(List<Coupon> coupons) {
        // The first delivery sets the layout manager and adapter once; later deliveries go through
        // replaceItems, so the RecyclerView keeps the same adapter.
        if (adapter == null) {
            recyclerView.setLayoutManager(createLayoutManager());
            adapter = new CouponTicketAdapter(this, offerData, coupons, false, true, new ItemClickListener() {
                @Override
                public void onFirstItemClick() {

                }

                @Override
                public View createCustomView(ViewGroup viewGroup) {
                    return createItemView(viewGroup);
                }

                @Override
                public void onFirstItemSelected(Coupon coupon) {

                }

                @Override
                public void onItemClick(Coupon coupon) {
                    // A tap sends the coupon's index and the current balance under the two keys
                    // that EltetecBaseTicketCouponDetailActivity reads in its onCreate.
                    Intent intent = createCouponIntent(EltetecBaseTicketCouponActivity.this);
                    intent.putExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", coupon.getIndex());
                    intent.putExtra("ELTETEC_OFFERWALL_TICKET_POINT", point);
                    openActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(coupons);
        }
    }

    private void updateCoupons(List coupons) {
        // A null or empty list is ignored, so the coupons already shown stay on screen.
        if (coupons != null && coupons.size() > 0) {
            setCoupons(coupons);
        }
    }

    private void loadCoupons() {
        if (viewModel != null) {
            viewModel.requestProductList(this, offerData);
        }
    }

    private void observeViewModel() {
        // The observers are tied to this activity's lifecycle and are attached right after
        // loadCoupons sends the request.
        viewModel.getCouponItems().observe(this, this::updateCoupons);
        viewModel.getResultEvent().observe(this, this::showResult);
        viewModel.getLoading().observe(this, this::showLoading);
    }

    protected abstract int getLayoutId();

    protected abstract Intent createHeaderIntent(Context context);

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected abstract View createItemView(ViewGroup parent);

    protected abstract Intent createCouponIntent(Context context);

    @Override
    public void initListeners() {
        super.initListeners();
        headerButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // Unlike item taps, this path attaches offerData under OfferData.TAG and goes
                // through startActivity rather than openActivity.
                Intent intent = createHeaderIntent(EltetecBaseTicketCouponActivity.this);
                intent.putExtra(OfferData.TAG, offerData);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        recyclerView = findViewById(R.id.eltetec_recycler);
        loadingDialog = DialogUtils.createProgressDialog(this);

        viewModel = new ProductViewModel(this);
        loadCoupons();
        observeViewModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so a recreated screen keeps the balance it
        // already had.
        if (savedInstanceState != null) {
            point = savedInstanceState.getInt("ELTETEC_OFFERWALL_TICKET_POINT");
        } else if (getIntent() != null) {
            point = getIntent().getIntExtra("ELTETEC_OFFERWALL_TICKET_POINT", 0);
        }
        // initViews runs first so the recycler, the dialog and the view model exist before the
        // listeners and the header are set.
        initViews();
        initListeners();
        setupHeader();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back when savedInstanceState is non-null.
        outState.putSerializable("ELTETEC_OFFERWALL_TICKET_POINT", point);
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }

    public void setupHeader() {
        setHeaderTitle(R.string.eltetec_offerwall_ticket_coupon);
        headerButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }
}
