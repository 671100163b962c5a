/*
 * Recycler adapter for the coupon box. Position 0 is a header row, and each later position p shows
 * items[p-1]. Ticket rows show the image, name, formatted points, localized pay and expiry dates,
 * coupon number and an optional shop link. Points and the coupon number are tinted with the
 * config's theme color. replaceItems clears and refills the list object given to the constructor,
 * so the caller's list changes too.
 */
package com.eltetec.offerwall.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.util.network.tools.ImageLoader;
import com.eltetec.offerwall.util.network.tools.NetworkImageView;

import java.util.List;

public class CouponBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final OfferData config;
    private final List<CouponBoxItem> items;
    private final ImageLoader imageLoader;

    public CouponBoxAdapter(Context context, OfferData config, List<CouponBoxItem> items) {
        this.context = context;
        this.config = config;
        this.items = items;
        this.imageLoader = NetworkManagerProvider.getImageLoader(context);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void replaceItems(List<CouponBoxItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so viewType in onCreateViewHolder equals the
        // position: 0 means header, anything else a ticket. Views are therefore only reused for
        // the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TicketViewHolder) {
            TicketViewHolder ticketViewHolder = (TicketViewHolder) holder;
            // Ticket positions run from 1 to size, and position - 1 skips the header. For example,
            // position 3 binds items[2].
            if (items.size() >= position) {
                ticketViewHolder.bind(items.get(position - 1));
            }
        } else {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.eltetec_list_item_coupon_box_ticket_header_kt, parent, false);
            viewHolder = new HeaderViewHolder(headerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.eltetec_list_item_coupon_box_ticket_kt, parent, false);
            viewHolder = new TicketViewHolder(itemView);
        }

        return viewHolder;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
        }

        void bind() {
        }
    }

    public class TicketViewHolder extends RecyclerView.ViewHolder {

        NetworkImageView image;
        AppCompatTextView name;
        AppCompatTextView point;
        AppCompatTextView payDate;
        AppCompatTextView expireDate;
        AppCompatTextView couponNum;
        AppCompatTextView shopText;
        FrameLayout shopLayout;

        TicketViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        void bindViews(View itemView) {
            image = itemView.findViewById(R.id.eltetec_image);
            name = itemView.findViewById(R.id.eltetec_name);
            point = itemView.findViewById(R.id.eltetec_point);
            payDate = itemView.findViewById(R.id.eltetec_pay_date);
            expireDate = itemView.findViewById(R.id.eltetec_expire_date);
            couponNum = itemView.findViewById(R.id.eltetec_coupon_num);
            shopLayout = itemView.findViewById(R.id.eltetec_shop);
            shopText = itemView.findViewById(R.id.eltetec_shop_text);
        }

        @SuppressLint("SetTextI18n")
        void bind(CouponBoxItem item) {
            image.setImageUrl(item.getImageUrl(), imageLoader);
            name.setText(item.getName());

            String pointStr = context.getString(R.string.eltetec_offerwall_kt_ticket_point_unit,
                    OfferwallUtils.formatNumber(item.getPoint()));
            point.setText(pointStr);

            payDate.setText(context.getString(R.string.eltetec_offerwall_kt_ticket_coupon_box_pay,
                    OfferwallUtils.formatLocalizedDate(context, item.getPayDate())));

            String expireStr = context.getString(R.string.eltetec_offerwall_kt_ticket_coupon_box_expire,
                    OfferwallUtils.formatLocalizedDate(context, item.getExpireDate()));
            expireDate.setText(expireStr);

            couponNum.setText(item.getCouponNumber());

            // Shop
            if (!TextUtils.isEmpty(item.getShopUrl()) && !TextUtils.isEmpty(item.getShopName())) {
                shopLayout.setVisibility(View.VISIBLE);
                shopText.setText(item.getShopName());
            } else {
                shopLayout.setVisibility(View.GONE);
            }

            // Color
            int themeColor = OfferwallUtils.getThemeColorOrDefault(config);
            // Only the point and coupon number texts take the theme color; the other texts keep
            // their layout colors.
            point.setTextColor(themeColor);
            couponNum.setTextColor(themeColor);

            // Rebinding installs a new listener that captures the newly bound item.
            bindShopClick(item);
        }

        void bindShopClick(CouponBoxItem item) {
            // The URL is read from the captured item at click time and handed to
            // OfferwallUtils.openUrl.
            shopLayout.setOnClickListener(new ClickAction() {
                @Override
                public void onSingleClick(View view) {
                    OfferwallUtils.openUrl(context, item.getShopUrl());
                }
            });
        }
    }
}
