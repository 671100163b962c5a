/*
 * Shows the user's point history for a chosen period and condition, together with the total
 * balance. initViews looks up the views, requests a week of every type through ProductViewModel,
 * then subscribes to the total point, history, result and loading streams. The filter button opens
 * a dialog built by the subclass. buildFilterDialog wires a shared search dialog whose callback
 * stores the chosen indexes, updates the filter labels and requests the history again.
 */
package com.eltetec.offerwall.ui.ticket.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.ConditionFilter;
import com.eltetec.offerwall.core.DateFilter;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.FilterCallbacks;
import com.eltetec.offerwall.core.HistoryItem;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.OfferError;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.PointHistory;
import com.eltetec.offerwall.core.ProductViewModel;
import com.eltetec.offerwall.core.TicketHistoryAdapter;
import com.eltetec.offerwall.ui.ticket.base.common.EltetecCommonTicketActivity;

import java.util.List;

public abstract class EltetecBaseTicketHistoryActivity extends EltetecCommonTicketActivity {
    /**
     * Progress dialog created in initViews; showLoading shows or dismisses it as the view model
     * reports loading.
     */
    private Dialog loadingDialog;
    private CardView searchFilter;
    private AppCompatTextView dateText;
    private AppCompatTextView conditionText;
    private AppCompatTextView periodText;

    private RecyclerView recyclerView;
    private RelativeLayout emptyLayout;

    private TicketHistoryAdapter adapter;
    /**
     * Latest non-empty history list, kept so that updateAdapter can build or refresh the adapter
     * from it.
     */
    private List<HistoryItem> items;
    /**
     * Indexes into DateFilter.values() and ConditionFilter.values() for the current filter; both
     * start at 0 and are passed to the dialog as its initial selection.
     */
    private int periodIndex;
    private int typeIndex;

    private ProductViewModel viewModel;
    protected AppCompatTextView myPointText;
    protected AppCompatTextView pointText;

    protected abstract Intent createHomeIntent(Context context);

    protected abstract Dialog createFilterDialog();

    protected abstract int getLayoutId();

    @Override
    public void initListeners() {
        super.initListeners();
        headerButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = createHomeIntent(EltetecBaseTicketHistoryActivity.this);
                openActivity(intent);
            }
        });

        searchFilter.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // A fresh dialog is built on every tap, so one built through buildFilterDialog
                // always opens with the current periodIndex and typeIndex.
                Dialog dialog = createFilterDialog();
                dialog.show();
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        searchFilter = findViewById(R.id.eltetec_search_filter);
        dateText = findViewById(R.id.eltetec_date);
        conditionText = findViewById(R.id.eltetec_condition);
        periodText = findViewById(R.id.eltetec_start_end);
        recyclerView = findViewById(R.id.eltetec_recycler);
        emptyLayout = findViewById(R.id.eltetec_not_found);
        myPointText = findViewById(R.id.eltetec_my_point);
        pointText = findViewById(R.id.eltetec_point);

        loadingDialog = DialogUtils.createProgressDialog(this);
        viewModel = new ProductViewModel(this);

        // The first request uses the week period and the all condition, before any filter is
        // chosen.
        loadHistory(DateFilter.week.ordinal(), ConditionFilter.all.getType());
        // setupHeader runs here because it needs searchFilter and myPointText from the lookups
        // above.
        setupHeader();
        observeViewModel();
    }

    private void loadHistory(int period, int type) {
        if (viewModel != null) {
            viewModel.requestPointHistory(this, offerData, period, type);
        }
    }

    // Shows the returned message, if any, and closes the screen.
    private void showResult(OfferError error) {
        if (error != null && !TextUtils.isEmpty(error.getMessage())) {
            MessageDialogs.makeShortToast(this, error.getMessage()).show();
        }
        finish();
    }

    private void showHistory(PointHistory pointHistory) {
        if (pointHistory != null) {
            String startDate = pointHistory.getStartDate();
            String endDate = pointHistory.getEndDate();
            // The period label is refreshed on every delivery, even when no items come back.
            String historyDate = this.getString(R.string.eltetec_offerwall_history_date, startDate, endDate);
            periodText.setText(historyDate);

            // A null or empty list shows the not-found layout and leaves items and the adapter
            // untouched, so a later non-empty result reuses the existing adapter.
            if (pointHistory.getItems() != null && pointHistory.getItems().size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                this.items = pointHistory.getItems();
                updateAdapter();
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showLoading(Boolean loading) {
        if (loading) {
            OfferwallUtils.showSafely(loadingDialog);
        } else {
            OfferwallUtils.dismissSafely(loadingDialog);
        }
    }

    private void showPoint(Integer point) {
        // Runs for each total-point value and formats the number with the offer's point unit.
        pointText.setText(OfferwallUtils.formatPointsWithUnit(point, offerData));
    }

    private void updateAdapter() {
        // The first list creates a vertical LinearLayoutManager and the adapter; later lists
        // replace the items on the existing adapter.
        if (adapter == null) {
            adapter = new TicketHistoryAdapter(this, items);
            LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
            recyclerView.scrollToPosition(0);
        }
    }

    private void observeViewModel() {
        viewModel.getTotalPoint().observe(this, this::showPoint);
        viewModel.getPointHistory().observe(this, this::showHistory);
        viewModel.getResultEvent().observe(this, this::showResult);
        viewModel.getLoading().observe(this, this::showLoading);
    }

    @Override
    protected int getLayoutResId() {
        return getLayoutId();
    }

    public void setupHeader() {
        setHeaderTitle(R.string.eltetec_offerwall_ticket_menu_category2);
        int color = OfferwallUtils.getThemeColorOrDefault(offerData);
        searchFilter.setCardBackgroundColor(color);

        myPointText.setText(getString(R.string.eltetec_offerwall_ticket_history_my_ticket, OfferwallUtils.getPointUnit(offerData)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }

    public Dialog createSearchDialog() {
        // Tab position 3 and the search title and OK strings pass unchanged to
        // createTicketSearchDialog.
        return buildFilterDialog(3, R.string.eltetec_offerwall_ticket_history_search_filter, R.string.eltetec_offerwall_ticket_history_search_ok);
    }

    public Dialog buildFilterDialog(int tabPosition, int titleRes, int okRes) {
        return DialogUtils.createTicketSearchDialog(
                this,
                tabPosition,
                periodIndex,
                typeIndex,
                offerData,
                titleRes, okRes,
                new FilterCallbacks() {
                    @Override
                    public void onSearch(final int selectedPeriod, final int selectedType) {
                        // The selected indexes are kept so the next dialog opens with them
                        // preselected.
                        periodIndex = selectedPeriod;
                        typeIndex = selectedType;

                        dateText.setText(DateFilter.values()[periodIndex].getLabel());
                        conditionText.setText(ConditionFilter.values()[typeIndex].getLabel());

                        // DateFilter.values()[periodIndex].ordinal() equals periodIndex, so the
                        // period sent is the index itself, while the condition is mapped to its
                        // type code. Example: index 2 sends period 2 and the getType() of the
                        // third ConditionFilter.
                        loadHistory(DateFilter.values()[periodIndex].ordinal(), ConditionFilter.values()[typeIndex].getType());
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }
}
