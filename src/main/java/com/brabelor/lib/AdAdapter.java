/*
 * Lays the ad list out as one flat RecyclerView sequence: a single header row, then every banner,
 * then every ad, with each row's type worked out from its position alone. setData swaps in the
 * lists and point values and replaces null lists with empty ones, so counts and lookups never see
 * null; it does not notify the view itself. Taps go to the HolderInterface set through
 * setHolderListener, which also supplies the support URL used by the header.
 */
package com.brabelor.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.BannerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 광고 목록: 머리(적립 가능 포인트, 고객센터) + 배너들 + 광고들
 */
public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_AD = 2;

    private Context mContext;

    private List<AdItem> mAdList;
    private List<BannerItem> mBannerList;
    private List<Integer> mCompleteList;
    private int mSavePoint;
    private String mPointName;

    private HolderInterface mListener;
    private String mCsUrl;

    public AdAdapter(Context context, List<AdItem> adList, List<BannerItem> bannerList, List<Integer> completeList,
                     int savePoint, String pointName) {
        this.mContext = context;
        setData(adList, bannerList, completeList, savePoint, pointName);
    }

    public void setData(List<AdItem> adList, List<BannerItem> bannerList, List<Integer> completeList, int savePoint, String pointName) {
        this.mAdList = adList != null ? adList : new ArrayList<AdItem>();
        this.mBannerList = bannerList != null ? bannerList : new ArrayList<BannerItem>();
        this.mCompleteList = completeList != null ? completeList : new ArrayList<Integer>();
        this.mSavePoint = savePoint;
        this.mPointName = pointName;
    }

    public void setHolderListener(HolderInterface listener, String csUrl) {
        this.mListener = listener;
        this.mCsUrl = csUrl;
    }

    @Override
    public int getItemCount() {
        // The 1 is the header, so with 2 banners and 3 ads the count is 6.
        return 1 + mBannerList.size() + mAdList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        // Position 0 is the header and positions 1 through the banner count are banners; with 2
        // banners, position 2 is still a banner and 3 is the first ad.
        return position <= mBannerList.size() ? TYPE_BANNER : TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(inflater.inflate(R.layout.as2_sdk_banner_item, parent, false), mContext);
        } else if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.as2_sdk_ad_item, parent, false));
        }
        // Any other type builds the header from an anonymous ViewHolder, because the header has no
        // holder class of its own.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.as2_sdk_ad_header, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bindBanner(mBannerList.get(position - 1));
        } else if (holder instanceof AdHolder) {
            // Ads start after the header and the banners: with 2 banners, position 4 binds ad 4 -
            // 1 - 2 = 1. The completed check boxes the ad number and matches it by value in the
            // completed list.
            AdItem item = mAdList.get(position - 1 - mBannerList.size());
            ((AdHolder) holder).bindAd(item, mCompleteList.contains(item.getAdNo()), mPointName, mListener);
        } else {
            ((TextView) holder.itemView.findViewById(R.id.as2_sdk_save_point))
                    .setText(mContext.getString(R.string.as2_sdk_save_point, mSavePoint, mPointName));
            // The listener is read at tap time, not at bind time, so one set later still works;
            // the support page opens with ad number 0.
            holder.itemView.findViewById(R.id.as2_sdk_cs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.startDetailWeb(mCsUrl, 0);
                }
            });
        }
    }
}
