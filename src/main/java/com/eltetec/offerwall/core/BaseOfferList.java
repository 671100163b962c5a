/*
 * Shared list logic for an offer screen hosted in a fragment. createView takes the fragment's
 * context and view lifecycle, builds a recycler in list or two-column grid layout, and wires a
 * view model whose live results drive the rows. Clicks go through handleClick to open a link,
 * start the detail screen through an activity-result launcher, or send install and launch
 * requests. Results come back through observers that remove or update rows by app key. Subclasses
 * supply the item list, offer data, layouts and hooks; that list is edited in place, and the
 * adapter is told of each change by index. The host listener receives close, refresh, scroll
 * direction and action calls, and collects removed app keys.
 */
package com.eltetec.offerwall.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class BaseOfferList {
    /**
     * Set by registerActivityLauncher during setupView and handed to startDetailForResult on
     * clicks; stays null if setup was skipped.
     */
    private ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Created once by setupAdapter; the removal, change and sort paths check it for null before
     * notifying it.
     */
    private OfferAdapter adapter;
    /**
     * Orders by sort value, smallest first; Integer.compare avoids the overflow a subtraction
     * could hit with large values of opposite sign.
     */
    protected final Comparator<OfferItem> ascendingComparator = new Comparator<OfferItem>() {
        @Override
        public int compare(OfferItem offerItem, OfferItem offerItem2) {
            return Integer.compare(offerItem.getSortValue(), offerItem2.getSortValue());
        }
    };
    /**
     * Same comparison with the arguments swapped, giving the largest sort value first; e.g. values
     * 5, 20, 10 sort to 20, 10, 5.
     */
    protected final Comparator<OfferItem> descendingComparator = new Comparator<OfferItem>() {
        @Override
        public int compare(OfferItem offerItem, OfferItem offerItem2) {
            return Integer.compare(offerItem2.getSortValue(), offerItem.getSortValue());
        }
    };
    protected Context context;
    /**
     * View model created in bindViews; its LiveData results feed the handlers registered in
     * registerObservers, and the click and report paths call its request methods, so it must exist
     * before any of those run.
     */
    private OfferwallViewModel controller;
    private LifecycleOwner lifecycleOwner;
    protected OfferListHost listener;
    protected RecyclerView recyclerView;
    /**
     * Set to true by prefetchVisible and never cleared in this class, so after the first list-mode
     * prefetch the onScrolled path stops prefetching and only the idle scroll state triggers it.
     */
    private boolean scrolling;
    // 0: default order, 1: ascending, 2: descending
    protected int sortMode;

    /**
     * Hosting fragment; createView returns null when it is null, and the context, view lifecycle
     * owner and result launcher all come from it.
     */
    protected abstract Fragment getFragment();

    /**
     * Called by refresh with the current context, adapter and listener, any of which may still be
     * null if setup never completed.
     */
    protected abstract void initialize(Context context, OfferAdapter offerAdapter, OfferListHost listener);

    /**
     * Opens the launch screen with the offer data and the offer's app key, which
     * handleActivityResult later reads back to remove the row.
     */
    protected void launchInstall(ActivityResultLauncher<Intent> activityResultLauncher, OfferItem offerItem) {
        Intent intent = createLaunchIntent();
        intent.putExtra(OfferData.TAG, getOfferData());
        // handleActivityResult reads back this same extra name, so the two must change together.
        intent.putExtra("ELTETEC_OFFERWALL_APP_KEY", offerItem.getAppKey());
        activityResultLauncher.launch(intent);
    }

    protected abstract void onOfferClick(OfferItem offerItem);

    private void closeListener() {
        if (this.listener != null) {
            this.listener.close();
        }
    }

    @SuppressLint({"NotifyDataSetChanged"})
    private void sortList(int mode) {
        List<OfferItem> items;
        Comparator<OfferItem> comparator;
        try {
            if (mode == 1) {
                items = getItems();
                comparator = this.ascendingComparator;
            } else {
                items = getItems();
                comparator = this.descendingComparator;
            }
            Collections.sort(items, comparator);
            RecyclerView.Adapter adapter = this.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel handler for the confirm dialog in handleClick; it closes the dialog without acting on
     * the offer.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Must run before setupAdapter and registerObservers, which use the recycler view and the
     * controller created here.
     */
    private void bindViews(View view) {
        this.recyclerView = view.findViewById(R.id.eltetec_recycler);
        this.controller = new OfferwallViewModel(this.context);
    }

    /**
     * Only RESULT_OK with an app key extra removes an item; cancelled or empty results leave
     * the list unchanged.
     */
    private void handleActivityResult(ActivityResult activityResult) {
        if (activityResult == null || activityResult.getResultCode() != Activity.RESULT_OK || activityResult.getData() == null || activityResult.getData().getExtras() == null) {
            return;
        }
        removeByKey(activityResult.getData().getExtras().getString("ELTETEC_OFFERWALL_APP_KEY"));
    }

    /**
     * Errors with no message are ignored, even for known codes. A known code removes the row whose
     * app key equals the error detail and records that key as installed or hidden, depending on
     * the code. Among unknown codes, 9999 shows an alert that closes the list and returns without
     * a toast; any other unknown code only shows the toast.
     */
    private void handleEvent(OfferError offerError) {
        if (offerError == null || TextUtils.isEmpty(offerError.getMessage())) {
            return;
        }
        if (!offerError.isKnownCode(offerError.getCode())) {
            // code 9999: show an alert that closes the list when dismissed
            if (offerError.getCode() == 9999) {
                DialogUtils.createSingleButtonDialog(this.context, offerError.getMessage(), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i2) {
                        BaseOfferList.this.dismissAndClose(dialogInterface, i2);
                    }
                }).show();
                return;
            }
        } else {
            int findIndex = findIndex(offerError.getDetail());
            if (findIndex > -1) {
                getItems().remove(findIndex);
                OfferAdapter offerAdapter = this.adapter;
                if (offerAdapter != null) {
                    offerAdapter.onOfferRemoved(findIndex);
                }
            }
            if (offerError.isAlreadyJoined(offerError.getCode())) {
                AppListStore.getInstance().addToInstalledList(this.context, offerError.getDetail());
            } else if (offerError.isOfferUnavailable(offerError.getCode())) {
                AppListStore.getInstance().addToHiddenList(this.context, offerError.getDetail());
            }
        }
        // Reached for known codes and for unknown codes other than 9999.
        MessageDialogs.makeShortToast(this.context, offerError.getMessage()).show();
    }

    /**
     * Positive handler of the confirm dialog: dismisses it first, then sends the install request
     * for the offer captured when the dialog was built.
     */
    private void confirmOpen(OfferItem offerItem, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        installItem(offerItem);
    }

    /**
     * Every non-null event opens its URL; only when the app key matches a CPI row does that row
     * get status 1 and a change notice at its index. A matching row of another ad type is left as
     * it is.
     */
    private void handleInstalled(InstallEvent installEvent) {
        int findIndex;
        if (installEvent != null) {
            OfferwallUtils.openUrl(this.context, installEvent.getUrl());
            if ((findIndex = findIndex(installEvent.getAppKey())) <= -1 || !getItems().get(findIndex).getAdType().equals("CPI")) {
                return;
            }
            getItems().get(findIndex).setStatus(1);
            OfferAdapter offerAdapter = this.adapter;
            if (offerAdapter != null) {
                offerAdapter.onOfferChanged(findIndex);
            }
        }
    }

    /**
     * True shows the host's dialog and false dismisses it, through the Safely helpers; without a
     * listener nothing happens.
     */
    private void toggleLoading(Boolean bool) {
        if (this.listener != null) {
            if (bool.booleanValue()) {
                OfferwallUtils.showSafely(this.listener.getDialog());
            } else {
                OfferwallUtils.dismissSafely(this.listener.getDialog());
            }
        }
    }

    /**
     * Context and lifecycle owner are stored before building, since createMainView, setupView and
     * the observers read them.
     */
    public View createView() {
        if (getFragment() != null) {
            this.context = getFragment().getContext();
            this.lifecycleOwner = getFragment().getViewLifecycleOwner();
            View createMainView = createMainView(this.context);
            setupView(createMainView);
            return createMainView;
        }
        return null;
    }

    protected abstract View createMainView(Context context);

    /**
     * Inflated without a parent, so the layout params of the XML root are not applied until a
     * caller attaches the view.
     */
    protected View createListLayout(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.eltetec_list_view, null, false);
    }

    /**
     * With no offer data it shows a toast and closes; with a null item list it builds nothing,
     * so controller, adapter and observers stay unset.
     */
    private void setupView(View view) {
        // Offer data is checked before items, so missing data always ends in the not-found toast
        // and close, even when items exist.
        if (getOfferData() == null) {
            showLoadError();
        } else if (getItems() != null) {
            bindViews(view);
            setupAdapter();
            registerActivityLauncher();
            registerObservers();
        }
    }

    /**
     * Shows the not-found toast, then asks the listener, if any, to close.
     */
    private void showLoadError() {
        OfferwallUtils.showNotFoundToast(this.context);
        closeListener();
    }

    /**
     * The first call builds the adapter and layout manager; later calls only pass the current list
     * to the existing adapter. This needs listener to be set, since getPayInfo is read without a
     * check.
     */
    private void setupAdapter() {
        LinearLayoutManager linearLayoutManager;
        if (this.adapter == null) {
            this.adapter = new OfferAdapter(this.context, getOfferData(), this.listener.getPayInfo(), OfferwallUtils.isLandscapeOrientation(getOfferData()), getItems(), getCallbacks(), getTabPosition());
            if (isGridMode()) {
                // Two columns; the span lookup below lets view type 0 take both.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {
                        // View type 0 spans the full width and stands alone in its row; every
                        // other type takes one column, so two of them share a row.
                        if (BaseOfferList.this.adapter.getItemViewType(i) != 0) {
                            return 1;
                        }
                        return 2;
                    }
                });
                // GridLayoutManager extends LinearLayoutManager, so one variable holds either
                // choice.
                linearLayoutManager = gridLayoutManager;
            } else {
                linearLayoutManager = new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false);
            }
            this.recyclerView.setLayoutManager(linearLayoutManager);
            this.recyclerView.setAdapter(this.adapter);
            // The scroll listener is added only on the first build, so later setupAdapter calls do
            // not stack listeners.
            addScrollListener();
            return;
        }
        this.adapter.setOffers(getItems());
    }

    /**
     * Grid mode needs view info that is present and marked landscape; the same test makes
     * prefetchVisible skip tracking in grid mode.
     */
    private boolean isGridMode() {
        return OfferwallUtils.hasViewInfo(getOfferData()) && getOfferData().getViewInfo().isLandscape();
    }

    /**
     * Observers are bound to the view lifecycle owner, so they stop when the fragment's view is
     * destroyed. Success results reuse removeByKey, the same path as an OK result from the launch
     * screen.
     */
    private void registerObservers() {
        this.controller.getAttpResult().observe(this.lifecycleOwner, new Observer<InstallEvent>() {
            @Override
            public final void onChanged(InstallEvent event) {
                BaseOfferList.this.handleInstalled(event);
            }
        });
        this.controller.getCompResult().observe(this.lifecycleOwner, new Observer<InstallEvent>() {
            @Override
            public final void onChanged(InstallEvent event) {
                BaseOfferList.this.handleCompResult(event);
            }
        });
        this.controller.getError().observe(this.lifecycleOwner, new Observer<OfferError>() {
            @Override
            public final void onChanged(OfferError error) {
                BaseOfferList.this.handleEvent(error);
            }
        });
        this.controller.getSucResult().observe(this.lifecycleOwner, new Observer<String>() {
            @Override
            public final void onChanged(String appKey) {
                BaseOfferList.this.removeByKey(appKey);
            }
        });
        this.controller.getLoading().observe(this.lifecycleOwner, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean loading) {
                BaseOfferList.this.toggleLoading(loading);
            }
        });
    }

    /**
     * Runs during view creation because AndroidX requires registerForActivityResult to be called
     * before the fragment is started.
     */
    private void registerActivityLauncher() {
        this.activityLauncher = getFragment().registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                BaseOfferList.this.handleActivityResult(result);
            }
        });
    }

    /**
     * onScrolled passes the scroll direction to the listener and ignores moves of 2 pixels or less
     * either way; e.g. dy 3 calls onScrollDown, dy -3 calls onScrollUp, and dy 2 calls neither. A
     * prefetch also runs each time scrolling settles to idle.
     */
    private void addScrollListener() {
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 2 && BaseOfferList.this.listener != null) {
                    BaseOfferList.this.listener.onScrollDown();
                } else if (dy < -2 && BaseOfferList.this.listener != null) {
                    BaseOfferList.this.listener.onScrollUp();
                }
                if (BaseOfferList.this.scrolling) {
                    return;
                }
                BaseOfferList.this.prefetchVisible(recyclerView);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
                if (i == RecyclerView.SCROLL_STATE_IDLE) {
                    BaseOfferList.this.prefetchVisible(recyclerView);
                }
            }
        });
    }

    // Sends the tracking URLs of the visible CPC offers in list mode
    protected void prefetchVisible(RecyclerView recyclerView) {
        try {
            if (isGridMode() || recyclerView == null) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The recycler's attached adapter is checked as well as the field, so a recycler with
            // no adapter attached skips prefetching.
            if (linearLayoutManager == null || recyclerView.getAdapter() == null || this.adapter == null) {
                return;
            }
            this.scrolling = true;
            // Positions are shifted down by one and clamped at 0 before offers are read; e.g.
            // visible positions 3 to 7 read offers 2 to 6, and positions 0 to 4 read offers 0 to
            // 3.
            int max = Math.max(linearLayoutManager.findFirstVisibleItemPosition() - 1, 0);
            int max2 = Math.max(linearLayoutManager.findLastVisibleItemPosition() - 1, 0);
            while (max <= max2) {
                // Null offers and offers of other ad types are skipped.
                if (this.adapter.getOffer(max) != null && TextUtils.equals(this.adapter.getOffer(max).getAdType(), "CPC")) {
                    releaseClickUrls(this.adapter.getOffer(max));
                }
                max++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyComplete() {
        if (this.listener != null) {
            this.listener.refresh();
        }
    }

    private void dismissAndClose(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        closeListener();
    }

    public void setListener(OfferListHost listener) {
        this.listener = listener;
    }

    /**
     * Sends each tracking URL through the controller, then clears the list, so a second call on
     * the same item sends nothing; handleClick and prefetchVisible therefore send an item's URLs
     * at most once between them.
     */
    private void releaseClickUrls(OfferItem offerItem) {
        if (offerItem.getTrackingUrls() != null && offerItem.getTrackingUrls().size() > 0) {
            for (String url : offerItem.getTrackingUrls()) {
                this.controller.requestUrl(url);
            }
        }
        offerItem.setTrackingUrls(null);
    }

    /**
     * Sends the success request for the app key with the current offer data; the controller must
     * already exist.
     */
    private void reportItem(String appKey) {
        this.controller.requestSuc(this.context, getOfferData(), appKey);
    }

    protected OfferAdapter getAdapter() {
        return this.adapter;
    }

    protected abstract View createOfferRowView(ViewGroup viewGroup);

    protected abstract View createListHeaderView(ViewGroup viewGroup);

    /**
     * Header, row, sort and offer-click calls go to this class's abstract hooks; banner and vote
     * clicks do nothing here.
     */
    protected OfferViewProvider createItemCallbacks() {
        return new OfferViewProvider() {
            @Override
            public View createHeaderView(ViewGroup viewGroup) {
                return BaseOfferList.this.createListHeaderView(viewGroup);
            }

            @Override
            public void onSortClicked(AppCompatTextView appCompatTextView) {
                BaseOfferList.this.toggleSort(appCompatTextView);
            }

            @Override
            public void onBannerClicked(EventBanner eventBanner) {
            }

            @Override
            public void onVoteClicked(TextBanner bannerItem) {
            }

            @Override
            public void onOfferClicked(OfferItem offerItem) {
                BaseOfferList.this.onOfferClick(offerItem);
            }

            @Override
            public View createItemView(ViewGroup viewGroup) {
                return BaseOfferList.this.createOfferRowView(viewGroup);
            }
        };
    }

    protected abstract int getTabPosition();

    protected abstract void startDetailForResult(ActivityResultLauncher<Intent> activityResultLauncher, OfferItem offerItem);

    protected abstract void toggleSort(AppCompatTextView appCompatTextView);

    /**
     * Modes 0 and 1 switch to 2 (descending) and any other value to 1 (ascending), so starting
     * from default the cycle is 0, 2, 1, 2, 1. After sorting, visible rows are prefetched again
     * because different offers may now be on screen, and the listener is told of the action.
     */
    protected void changeSort(AppCompatTextView appCompatTextView) {
        int mode = this.sortMode;
        if (mode != 0 && mode != 1) {
            this.sortMode = 1;
        } else {
            this.sortMode = 2;
        }
        appCompatTextView.setText(getSortLabel());
        sortList(this.sortMode);
        prefetchVisible(this.recyclerView);
        if (this.listener != null) {
            this.listener.onAction();
        }
    }

    /**
     * 0 maps to the normal label, 2 to the high label, and every other value, including 1, to the
     * low label.
     */
    protected int getSortTextRes() {
        int mode = this.sortMode;
        return mode == 0 ? R.string.eltetec_offerwall_sort_normal
                : mode == 2 ? R.string.eltetec_offerwall_sort_high : R.string.eltetec_offerwall_sort_low;
    }

    /**
     * CPC offers open their link and are removed from the list. Other offers go to the detail
     * screen unless the offerwall is of the bar type with ad detail off; in that case,
     * confirmFlag 0 asks for confirmation first, and a CPI app that is not installed shows a
     * notice and requests install.
     */
    protected void handleClick(OfferItem offerItem) {
        if (offerItem == null) {
            return;
        }
        if (offerItem.getAdType().equals("CPC")) {
            // Only http links are opened, but the row is removed below either way.
            if (OfferwallUtils.isHttpUrl(offerItem.getLinkUrl())) {
                releaseClickUrls(offerItem);
                try {
                    // If no app handles the link, the failure is logged and the row is still
                    // removed.
                    this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offerItem.getLinkUrl())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            removeById(offerItem.getAppKey());
        } else if (!OfferwallUtils.isBarType(getOfferData()) || OfferwallUtils.isAdDetailEnabled(getOfferData())) {
            startDetailForResult(this.activityLauncher, offerItem);
        } else if (offerItem.getConfirmFlag() != 0) {
            if (offerItem.getAdType().equals("CPI") && !OfferwallUtils.isPackageInstalled(this.context, offerItem.getPackageName())) {
                MessageDialogs.makeShortToast(this.context, R.string.eltetec_offerwall_not_installed).show();
                installItem(offerItem);
            } else {
                launchItem(offerItem);
            }
        } else {
            DialogUtils.createConfirmCancelDialog(this.context, offerItem.getConfirmMessage(), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    BaseOfferList.this.confirmOpen(offerItem, dialogInterface, i);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    BaseOfferList.dismissDialog(dialogInterface, i);
                }
            }).show();
        }
        // Runs for every non-null click, including the confirm path, where it fires before the
        // user answers the dialog.
        if (this.listener != null) {
            this.listener.onAction();
        }
    }

    /**
     * Sends the install request through the controller for the offer's app key; the launch request
     * below works the same way.
     */
    protected void installItem(OfferItem offerItem) {
        OfferwallUtils.requestAttp(this.controller, this.context, getOfferData(), offerItem.getAppKey());
    }

    private void launchItem(OfferItem offerItem) {
        OfferwallUtils.requestComp(this.controller, this.context, getOfferData(), offerItem.getAppKey());
    }

    /**
     * Empty or unmatched keys do nothing. The key is recorded in the listener's removed keys
     * before the row is taken out, so it stays recorded even if the removal fails; the adapter is
     * then told of the removed index.
     */
    private void removeByKey(String appKey) {
        int findIndex;
        if (TextUtils.isEmpty(appKey) || (findIndex = findIndex(appKey)) <= -1) {
            return;
        }
        try {
            recordId(appKey);
            getItems().remove(findIndex);
            OfferAdapter offerAdapter = this.adapter;
            if (offerAdapter != null) {
                offerAdapter.onOfferRemoved(findIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as removeByKey; handleClick calls this for CPC rows.
     */
    private void removeById(String appKey) {
        int findIndex;
        if (TextUtils.isEmpty(appKey) || (findIndex = findIndex(appKey)) <= -1) {
            return;
        }
        try {
            recordId(appKey);
            getItems().remove(findIndex);
            OfferAdapter offerAdapter = this.adapter;
            if (offerAdapter != null) {
                offerAdapter.onOfferRemoved(findIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan returning the first row whose app key equals the argument, or -1 for an empty
     * key, a null or empty list, or no match; e.g. keys a, b, b searched for b give 1.
     */
    private int findIndex(String appKey) {
        if (!TextUtils.isEmpty(appKey) && getItems() != null && getItems().size() > 0) {
            for (int i = 0; i < getItems().size(); i++) {
                if (getItems().get(i).getAppKey().equals(appKey)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Without a listener the key is not recorded anywhere.
     */
    private void recordId(String appKey) {
        if (this.listener != null) {
            this.listener.getRemovedKeys().add(appKey);
        }
    }

    /**
     * With a matching row it launches that app's package; without a match it asks the listener
     * to refresh.
     */
    private void handleCompResult(InstallEvent installEvent) {
        if (installEvent != null) {
            // The message toast is shown whether or not a row matches.
            if (!TextUtils.isEmpty(installEvent.getMessage())) {
                MessageDialogs.makeShortToast(this.context, installEvent.getMessage()).show();
            }
            int findIndex = findIndex(installEvent.getAppKey());
            if (findIndex > -1 && getItems().get(findIndex) != null) {
                OfferItem offer = getItems().get(findIndex);
                if (offer != null) {
                    OfferwallUtils.launchApp(this.context, offer.getPackageName());
                }
            } else {
                notifyComplete();
            }
        }
    }

    /**
     * Hands the current context, adapter and listener back to the subclass; nothing is rebuilt
     * here.
     */
    @SuppressLint({"NotifyDataSetChanged"})
    public void refresh() {
        initialize(this.context, this.adapter, this.listener);
    }

    protected Intent createDetailIntent() {
        return new Intent(this.context, EltetecDefaultDetailActivity.class);
    }

    protected abstract Intent createLaunchIntent();

    /**
     * Reports the stored current app key only if it matches a row that is not completed. A
     * completed match is passed over and the scan goes on, but it stops at the first uncompleted
     * match, so at most one request is sent.
     */
    public void reportLastOffer() {
        String lastAppKey = AppListStore.getInstance().getCurrentKey(this.context);
        if (getItems() != null) {
            Iterator<OfferItem> it = getItems().iterator();
            while (it.hasNext()) {
                OfferItem next = it.next();
                if (TextUtils.equals(lastAppKey, next.getAppKey()) && !next.isCompleted()) {
                    reportItem(lastAppKey);
                    return;
                }
            }
        }
    }

    /**
     * Needs recyclerView, which is set only after setupView has bound the views.
     */
    public void scrollToTop() {
        this.recyclerView.scrollToPosition(0);
    }

    /**
     * Must return the same mutable list on each call, since rows are sorted and removed on it in
     * place, and an index found in one call is used in the next.
     */
    protected abstract List<OfferItem> getItems();

    protected abstract OfferData getOfferData();

    protected abstract int getSortLabel();

    protected abstract OfferViewProvider getCallbacks();

    /**
     * The premium type is checked before the bar premium type; anything else uses the default row
     * layout.
     */
    protected View createItemView(ViewGroup viewGroup) {
        if (OfferwallUtils.isPremiumType(getOfferData())) {
            return createPremiumItemView(viewGroup);
        }
        if (OfferwallUtils.isBarPremiumType(getOfferData())) {
            return createPremiumBarView(viewGroup);
        }
        return createDefaultItemView(viewGroup);
    }

    protected View createPremiumItemView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eltetec_list_item_premium, viewGroup, false);
    }

    protected View createPremiumBarView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eltetec_list_item_bar_premium, viewGroup, false);
    }

    protected View createHeaderView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eltetec_list_header_view_default, viewGroup, false);
    }

    protected View createDefaultItemView(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eltetec_list_item_default, viewGroup, false);
    }
}
