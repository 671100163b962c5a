/*
 * Shows one ad row and forwards taps. bindAd fills the title and either the completed label or a
 * "+point unit" text such as "+500 P", then stores the item, the completion flag and the listener
 * that onClick reads later.
 */
package com.brabelor.lib;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;

/**
 * 광고 한 줄: 누르면 CPI 를 기록하고 상세로 간다 (참여 완료한 광고는 완료 표시만)
 */
public class AdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private AdItem mAdItem;

    private boolean mComplete;

    private HolderInterface mListener;

    public AdHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
    }

    public void bindAd(AdItem item, boolean complete, String pointName, HolderInterface listener) {
        ((TextView) itemView.findViewById(R.id.as2_sdk_ad_title)).setText(item.getTitle());
        ((TextView) itemView.findViewById(R.id.as2_sdk_ad_point)).setText(complete
                ? itemView.getContext().getString(R.string.as2_sdk_complete) : "+" + item.getPoint() + " " + pointName);
        this.mAdItem = item;
        this.mComplete = complete;
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // A tap on a completed ad, or on a row bound without a listener, does nothing; otherwise
        // the ad item goes to setCpi.
        if (!mComplete && mListener != null) {
            mListener.setCpi(mAdItem);
        }
    }
}
