/*
 * Adapts the shared offer list in BaseFragmentOffer for this list. Its callbacks open the sort
 * dialog, forward offer taps, and inflate rows and headers. A sort choice sets the 1-based
 * sortMode, which getSortLabel and sortItems both read, and its meaning depends on hasOffers. With
 * offers, modes 1 to 4 reorder the whole list. Without them, modes 1 and 2 reorder and modes 3 to
 * 6 pull one category or type to the top. Items are reordered in place in getItems, then the
 * adapter is notified and the visible rows are prefetched.
 */
package com.eltetec.offerwall.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.custom.lpoint.EltetecLpointDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LpointListAdapter extends BaseFragmentOffer {

    public LpointListAdapter(Fragment fragment, OfferData offerData, OfferListHost listener, ArrayList<OfferItem> offers) {
        super(fragment, offerData, listener, offers);
    }

    /**
     * Tag for the verbose log of sort selections.
     */
    private final static String logTag = "q2";

    @Override
    protected OfferViewProvider getCallbacks() {
        return new OfferViewProvider() {
            @Override
            public void onSortClicked(AppCompatTextView sortTitle) {
                // The dialog reports a 0-based index, which onSortSelected turns into the 1-based
                // sortMode.
                SortDialogFactory.create(context, hasOffers(), sortMode, offerConfig.getViewInfo().getColor(), idx -> onSortSelected(sortTitle, idx)).show();
            }

            @Override
            public void onOfferClicked(OfferItem item) {
                // The qualified super is needed inside the anonymous class to reach the base
                // class's onOfferClick.
                LpointListAdapter.super.onOfferClick(item);
            }

            @Override
            public void onVoteClicked(TextBanner item) {
            }

            @Override
            public void onBannerClicked(EventBanner eventBanner) {

            }

            @Override
            public View createItemView(ViewGroup parent) {
                return createOfferRowView(parent);
            }

            @Override
            public View createHeaderView(ViewGroup parent){
                return createListHeaderView(parent);
            }

            // Does nothing when the chosen mode is already active. Position 0 becomes mode 1. The
            // label is updated before sorting, and prefetching runs after it so that it sees the
            // new order.
            private void onSortSelected(AppCompatTextView countText, int position) {
                AppLog.verbose(logTag, "onSelected - " + position);
                if (sortMode != (position + 1)) {
                    sortMode = position + 1;
                    countText.setText(getSortLabel());
                    sortItems();

                    prefetchVisible(recyclerView);
                }
            }
        };
    }

    /**
     * Falls back to the normal label for mode 0 and for any mode without a case, such as 5 or 6
     * when hasOffers is true.
     */
    @Override
    protected int getSortLabel(){
        int resId = R.string.eltetec_offerwall_sort_normal;

        if (hasOffers()) {
            if(sortMode == 1){
                resId = R.string.eltetec_offerwall_sort_low;
            }else if(sortMode == 2){
                resId = R.string.eltetec_offerwall_sort_high;
            }else if(sortMode == 3){
                resId = R.string.eltetec_offerwall_sort_filter_new;
            }else if(sortMode == 4){
                resId = R.string.eltetec_offerwall_sort_filter_best;
            }
        } else {
            switch (sortMode) {
                case 1:
                    resId = R.string.eltetec_offerwall_sort_low;
                    break;
                case 2:
                    resId = R.string.eltetec_offerwall_sort_high;
                    break;
                case 3:
                    resId = R.string.eltetec_offerwall_sort_filter_finance;
                    break;
                case 4:
                    resId = R.string.eltetec_offerwall_sort_filter_social;
                    break;
                case 5:
                    resId = R.string.eltetec_offerwall_sort_filter_cpi;
                    break;
                case 6:
                    resId = R.string.eltetec_offerwall_sort_filter_cpe;
                    break;
            }
        }

        return resId;
    }

    @Override
    protected Intent createLaunchIntent(){
        return new Intent(context, EltetecLpointDetailActivity.class);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void sortItems() {
        try {
            if (hasOffers()) {
                switch (sortMode) {
                    case 1:
                        Collections.sort(getItems(), ascendingComparator);
                        break;
                    case 2:
                        Collections.sort(getItems(), descendingComparator);
                        break;
                    case 3:
                        Collections.sort(getItems(), newSortComparator);
                        break;
                    case 4:
                        Collections.sort(getItems(), bestSortComparator);
                        break;
                }
            } else {
                switch (sortMode) {
                    case 1:
                        Collections.sort(getItems(), ascendingComparator);
                        break;
                    case 2:
                        Collections.sort(getItems(), descendingComparator);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // applyTypeFilter handles every mode from 3 to 6, so this early return is
                        // not reached from these cases.
                        if (!applyTypeFilter(sortMode)) {
                            return;
                        }
                        break;
                }
            }

            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Moves the items matching the selected filter to the top, ordered by display order
    private boolean applyTypeFilter(int type) {
        // Mode 3 takes category 1, mode 4 category 3, mode 5 type code 1 and mode 6 type code 2.
        // Any other mode returns false and leaves the list untouched.
        List<OfferItem> filtered = new ArrayList<>();

        switch (type) {
            case 3:
                for (OfferItem item : getItems()) {
                    if (item.getCategory() == 1) {
                        filtered.add(item);
                    }
                }
                break;
            case 4:
                for (OfferItem item : getItems()) {
                    if (item.getCategory() == 3) {
                        filtered.add(item);
                    }
                }
                break;
            case 5:
                for (OfferItem item : getItems()) {
                    if (item.getTypeCode() == 1) {
                        filtered.add(item);
                    }
                }
                break;
            case 6:
                for (OfferItem item : getItems()) {
                    if (item.getTypeCode() == 2) {
                        filtered.add(item);
                    }
                }
                break;
            default:
                return false;
        }

        // For example, [A(category 1, order 5), B(category 2), C(category 1, order 2)] in mode 3
        // gives filtered [A, C], sorted to [C, A], and the list becomes [C, A, B]. Items that do
        // not match keep their relative order.
        getItems().removeAll(filtered);
        Collections.sort(filtered, displayOrderComparator);
        getItems().addAll(0, filtered);

        return true;
    }

    /**
     * A value that fails to parse counts as 0. Sorting is highest first.
     */
    private final Comparator<OfferItem> newSortComparator = new Comparator<OfferItem>() {
        @Override
        public int compare(OfferItem o1, OfferItem o2) {
            int value1 = 0, value2 = 0; // 기본값 설정
            try {
                // Integer.parseInt also throws NumberFormatException for null, so a missing value
                // counts as 0 too. For example, "12" against "abc" compares 12 with 0 and puts the
                // "12" item first.
                value1 = Integer.parseInt(o1.getNewSortValue());
            } catch (NumberFormatException e) {
                // 변환 오류가 발생한 경우 기본값 사용
            }
            try {
                value2 = Integer.parseInt(o2.getNewSortValue());
            } catch (NumberFormatException e) {
                // 변환 오류가 발생한 경우 기본값 사용
            }
            return Integer.compare(value2, value1); // 내림차순
        }
    };

    private final Comparator<OfferItem> bestSortComparator = new Comparator<OfferItem>() {
        @Override
        public int compare(OfferItem o1, OfferItem o2) {
            // The arguments are swapped so the highest value comes first. Integer.compare avoids
            // the overflow that subtracting the values could cause.
            return Integer.compare(o2.getBestSortValue(), o1.getBestSortValue());
        }
    };

    private final Comparator<OfferItem> displayOrderComparator = new Comparator<OfferItem>() {
        @Override
        public int compare(OfferItem o1, OfferItem o2) {
            // Lowest display order first. It orders the items that applyTypeFilter moves to the
            // top.
            return Integer.compare(o1.getDisplayOrder(), o2.getDisplayOrder());
        }
    };

    @Override
    protected View createOfferRowView(ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params apply while the list attaches the
        // row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_item_lpoint, parent, false);
    }
}
