/*
 * Feeds an endless banner pager from a caller's list: each bound page loads its banner image
 * through the image loader from NetworkManagerProvider and forwards taps to the caller's listener.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.util.network.tools.ImageLoader;
import com.eltetec.offerwall.util.network.tools.NetworkImageView;

import java.util.List;

/**
 * Top banner pager of the KT ticket page. The pager scrolls on without end, so the adapter reports
 * Integer.MAX_VALUE pages and page n shows banner n modulo the number of banners.
 */
public class TicketBannerAdapter extends RecyclerView.Adapter<TicketBannerAdapter.BannerHolder> {

    public interface OnBannerClick {
        void onBannerClick(BannerItem item);
    }

    private final List<BannerItem> items;
    private final OnBannerClick listener;
    private final ImageLoader imageLoader;

    public TicketBannerAdapter(Context context, List<BannerItem> items, OnBannerClick listener) {
        // The list is kept by reference, not copied, so later changes to it show once the adapter
        // is notified.
        this.items = items;
        this.listener = listener;
        this.imageLoader = NetworkManagerProvider.getImageLoader(context);
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_fragment_banner_kt, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        // Wraps the position onto the list: with 3 banners, page 7 shows banner 1 (7 % 3).
        final BannerItem item = items.get(position % items.size());
        holder.image.setImageUrl(item.getBannerImage(), imageLoader);
        // The item is captured at each bind, so a recycled holder reports the banner it now shows.
        holder.itemView.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                listener.onBannerClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reporting 0 for an empty list keeps onBindViewHolder from taking a modulo by zero.
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final NetworkImageView image;

        BannerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.eltetec_banner);
        }
    }
}
