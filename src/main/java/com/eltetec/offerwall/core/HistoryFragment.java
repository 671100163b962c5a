/*
 * Fragment that asks a view model to load a list of text bundles for the given offer data and
 * shows them in a vertical list, or an empty-state block when the list is null or empty.
 * newInstance stores the arguments, which onCreate reads; a saved state, when present, replaces
 * them in onCreateView. onViewCreated binds the views and creates the view model, starts the load,
 * then observes items, errors and loading state. The attached context serves as host when it
 * implements DialogHost, and it supplies the loading dialog and the close call.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;

import java.util.List;

public class HistoryFragment extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutCompat historyFoundLayout;
    private AppCompatTextView foundSubtitle;
    private AppCompatTextView foundTitle;
    private AppCompatTextView notFoundTitle;
    private AppCompatTextView notFoundContent;
    private AppCompatTextView notFoundDesc;
    private LinearLayoutCompat historyNotFoundLayout;
    private Context context;
    private OfferData offerData;
    private int contactTypeCode;
    private HistoryViewModel controller;
    private DialogHost host;
    private List<TextBundle> items;

    /**
     * Offer data and contact type go into the arguments, so they survive the system recreating the
     * fragment.
     */
    public static HistoryFragment newInstance(OfferData offerData, int contactType) {
        HistoryFragment historyFragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(OfferData.TAG, offerData);
        bundle.putInt("ELTETEC_OFFERWALL_CONTACT_TYPE", contactType);
        historyFragment.setArguments(bundle);
        return historyFragment;
    }

    private void closeListener() {
        DialogHost dialogHost = this.host;
        if (dialogHost != null) {
            dialogHost.close();
        }
    }

    private void bindViews(View view) {
        this.recyclerView = view.findViewById(R.id.eltetec_recycler);
        this.historyFoundLayout = view.findViewById(R.id.eltetec_history_found);
        this.historyNotFoundLayout = view.findViewById(R.id.eltetec_history_not_found);
        this.notFoundTitle = view.findViewById(R.id.eltetec_history_not_found_title);
        this.notFoundContent = view.findViewById(R.id.eltetec_history_not_found_content);
        this.notFoundDesc = view.findViewById(R.id.eltetec_history_not_found_desc);
        this.foundTitle = view.findViewById(R.id.eltetec_history_found_title);
        this.foundSubtitle = view.findViewById(R.id.eltetec_history_found_title_sub);
        this.controller = new HistoryViewModel(this.context);
        setupEmptyText();
    }

    /**
     * Closes the host even when the error or its message is empty, so any emitted error event ends
     * the screen.
     */
    private void showError(OfferError offerError) {
        if (offerError != null && !TextUtils.isEmpty(offerError.getMessage())) {
            MessageDialogs.makeShortToast(this.context, offerError.getMessage()).show();
        }
        closeListener();
    }

    private void toggleLoading(Boolean bool) {
        if (this.host != null) {
            if (bool.booleanValue()) {
                OfferwallUtils.showSafely(this.host.getDialog());
            } else {
                OfferwallUtils.dismissSafely(this.host.getDialog());
            }
        }
    }

    /**
     * Each non-empty delivery builds a fresh adapter; a null or empty list shows the not-found
     * block instead.
     */
    private void showItems(List<TextBundle> list) {
        this.items = list;
        if (list != null && list.size() > 0) {
            this.historyFoundLayout.setVisibility(View.VISIBLE);
            this.historyNotFoundLayout.setVisibility(View.GONE);
            this.items = list;
            setupList();
            return;
        }
        this.historyFoundLayout.setVisibility(View.GONE);
        this.historyNotFoundLayout.setVisibility(View.VISIBLE);
    }

    private void setupList() {
        HistoryAdapter historyAdapter = new HistoryAdapter(this.offerData, this.items);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false));
        this.recyclerView.setAdapter(historyAdapter);
    }

    /**
     * The not-found title depends on ScreenUtils.isKtTicket; the found block reuses the sub and
     * desc strings of the empty block.
     */
    private void setupEmptyText() {
        if (ScreenUtils.isKtTicket(this.context)) {
            this.notFoundTitle.setText(R.string.eltetec_offerwall_kt_ticket_history_not_found);
        } else {
            this.notFoundTitle.setText(R.string.eltetec_offerwall_history_not_found);
        }
        this.notFoundContent.setText(R.string.eltetec_offerwall_history_sub);
        this.notFoundDesc.setText(R.string.eltetec_offerwall_history_desc);
        this.foundTitle.setText(R.string.eltetec_offerwall_history_sub);
        this.foundSubtitle.setText(R.string.eltetec_offerwall_history_desc);
    }

    /**
     * Runs after loadData; LiveData gives each observer its latest value when it becomes active,
     * so a result posted before observation is still shown, though only the most recent one.
     */
    private void observeData() {
        this.controller.getHistoryItems().observe(getViewLifecycleOwner(), new Observer<List<TextBundle>>() {
            @Override
            public final void onChanged(List<TextBundle> items) {
                HistoryFragment.this.showItems(items);
            }
        });
        this.controller.getMessageEvent().observe(getViewLifecycleOwner(), new Observer<OfferError>() {
            @Override
            public final void onChanged(OfferError error) {
                HistoryFragment.this.showError(error);
            }
        });
        this.controller.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean loading) {
                HistoryFragment.this.toggleLoading(loading);
            }
        });
    }

    /**
     * Skipped without a view model; offerData may be null if neither the arguments nor the saved
     * state held it.
     */
    private void loadData() {
        HistoryViewModel historyController = this.controller;
        if (historyController != null) {
            historyController.loadOfferPointLists(this.context, this.offerData);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A context that does not implement DialogHost leaves host null, and then loading and
        // close calls do nothing.
        if (context instanceof DialogHost) {
            this.host = (DialogHost) context;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.offerData = (OfferData) getArguments().getSerializable(OfferData.TAG);
            this.contactTypeCode = getArguments().getInt("ELTETEC_OFFERWALL_CONTACT_TYPE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Saved state, when present, overrides the arguments read in onCreate.
        if (bundle != null) {
            this.offerData = (OfferData) bundle.getSerializable(OfferData.TAG);
            this.contactTypeCode = bundle.getInt("ELTETEC_OFFERWALL_CONTACT_TYPE");
        }
        return layoutInflater.inflate(R.layout.eltetec_fragment_history, viewGroup, false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Offer data is saved only when present, while the contact type is always written, as 0 if
        // it was never set.
        if (this.offerData != null) {
            bundle.putSerializable(OfferData.TAG, this.offerData);
        }
        bundle.putInt("ELTETEC_OFFERWALL_CONTACT_TYPE", this.contactTypeCode);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // bindViews creates the view model that loadData and observeData use, so it must run
        // first.
        bindViews(view);
        loadData();
        observeData();
    }
}
