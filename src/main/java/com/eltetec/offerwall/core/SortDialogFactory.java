/*
 * Builds a single-choice AlertDialog whose items depend on hasOffers, four when it is true and six
 * when it is false, and closes it as soon as an item is tapped.
 */
package com.eltetec.offerwall.core;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.eltetec.offerwall.R;

/**
 * Sort / filter picker of the Lpoint list: low, high, then new and best (or, without offers, the
 * four type filters). The callback gets the 0-based position of the choice.
 */
public class SortDialogFactory {

    public interface IntCallback {
        void onSelected(int position);
    }

    public static Dialog create(Context context, boolean hasOffers, int sortMode, int themeColor, final IntCallback callback) {
        int[] labels = hasOffers
                ? new int[]{R.string.eltetec_offerwall_sort_low, R.string.eltetec_offerwall_sort_high,
                R.string.eltetec_offerwall_sort_filter_new, R.string.eltetec_offerwall_sort_filter_best}
                : new int[]{R.string.eltetec_offerwall_sort_low, R.string.eltetec_offerwall_sort_high,
                R.string.eltetec_offerwall_sort_filter_finance, R.string.eltetec_offerwall_sort_filter_social,
                R.string.eltetec_offerwall_sort_filter_cpi, R.string.eltetec_offerwall_sort_filter_cpe};
        String[] items = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            items[i] = context.getString(labels[i]);
        }
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, sortMode - 1, (d, which) -> {
                    d.dismiss();
                    callback.onSelected(which);
                })
                .create();
        // The list view is reached in the show listener, once the dialog is shown; a transparent
        // selector hides the press highlight on items.
        dialog.setOnShowListener(d -> dialog.getListView().setSelector(android.R.color.transparent));
        return dialog;
    }
}
