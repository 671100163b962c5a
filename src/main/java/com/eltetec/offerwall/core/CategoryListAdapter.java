/*
 * Offer list adapter for category tabs that overrides three hooks of BaseFragmentOffer. initialize
 * drops offers whose app key appears in the host's removed-key list, then trims that list to the
 * keys that matched nothing. The row layout is chosen by screen type, and a row launches the
 * category detail activity.
 */
package com.eltetec.offerwall.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.custom.basic_category.EltetecCategoryDetailActivity;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseFragmentOffer {
    public CategoryListAdapter(Fragment fragment, OfferData data, OfferListHost listener, ArrayList<OfferItem> orgList) {
        super(fragment, data, listener, orgList);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void initialize(Context context, OfferAdapter offerAdapter, OfferListHost listener) {
        // Does nothing if the list or the removed keys are empty or null, or if there is no
        // adapter.
        if (getItems() == null || getItems().size() <= 0 || listener == null || listener.getRemovedKeys() == null || listener.getRemovedKeys().size() <= 0 || offerAdapter == null)
            return;
        // Collects the keys that actually matched an offer, so the second loop can clear just
        // those from the host's list.
        ArrayList<String> tempList = new ArrayList<>();
        try {
            // Walks backwards so that removing index i doesn't shift items still to be checked.
            // For example, items [A, B, A] with A removed drop index 2, then index 0, leaving [B].
            for (int i = getItems().size() - 1; i >= 0; i--) {
                if (listener.getRemovedKeys().contains(getItems().get(i).getAppKey())) {
                    tempList.add(getItems().get(i).getAppKey());
                    getItems().remove(i);
                }
            }

            // Removes from the removed keys those that matched, leaving only keys with no matching
            // offer.
            for (int i = listener.getRemovedKeys().size() - 1; i >= 0; i--) {
                // Backwards again, for the same index-shift reason, because the host's list is
                // changed in place.
                if (tempList.contains(listener.getRemovedKeys().get(i)))
                    listener.getRemovedKeys().remove(i);
            }

            // Notified once after all removals rather than once per item.
            offerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createOfferRowView(ViewGroup parent) {
        View view = null;
        // Checks run in order, so a context that matches both screen types gets the first layout.
        // Any other context uses the premium bar row.
        if (ScreenUtils.isFinnq(context)) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.eltetec_list_item_finnq, parent, false);
        }else if(ScreenUtils.isDailyFunding(context)){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.eltetec_list_item_daily_funding, parent, false);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.eltetec_list_item_bar_premium, parent, false);
        }
        return view;
    }

    @Override
    protected Intent createLaunchIntent() {
        return new Intent(context, EltetecCategoryDetailActivity.class);
    }
}
