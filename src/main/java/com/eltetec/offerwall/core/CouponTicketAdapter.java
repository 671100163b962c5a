/*
 * Recycler adapter that shows coupons as square cards in two modes. In compact mode the first card
 * can be highlighted: it drops the network image for the coupon's background resource and takes
 * the offer title as its brand. Its click also goes to the first-item callbacks instead of
 * onItemClick. Card sides are half the screen width minus a dp margin. The listener may supply the
 * row view in place of the default layout, and replaceItems refills the caller's list in place.
 */
package com.eltetec.offerwall.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.util.network.tools.ImageLoader;
import com.eltetec.offerwall.util.network.tools.NetworkImageView;

import java.util.List;

public class CouponTicketAdapter extends RecyclerView.Adapter<CouponTicketAdapter.CouponViewHolder> {

    private final Context context;
    private final OfferData config;
    private final List<Coupon> items;
    private final ItemClickListener listener;
    /**
     * compact selects the 42 dp margin and the highlight rules. highlightFirst matters only when
     * compact is set.
     */
    private final boolean compact, highlightFirst;
    private final ImageLoader imageLoader;

    public CouponTicketAdapter(Context context, OfferData config, List<Coupon> items, boolean compact, boolean highlightFirst, ItemClickListener listener) {
        this.context = context;
        this.config = config;
        this.items = items;
        this.compact = compact;
        this.listener = listener;
        this.imageLoader = NetworkManagerProvider.getImageLoader(context);
        this.highlightFirst = highlightFirst;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 고객사 레이아웃 적용
        View itemView;
        // createCustomView is called a second time to get the view actually used; the first result
        // only decides whether a custom view is available.
        if (listener != null && listener.createCustomView(parent) != null) {
            itemView = listener.createCustomView(parent);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = inflater.inflate(R.layout.eltetec_list_item_ticket_coupon, parent, false);
        }

        return new CouponViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        // Skips binding a position past the current list size.
        if (items.size() > position) {
            holder.bind(items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void replaceItems(List<Coupon> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder {

        private CardView container;
        private CardView card;
        private NetworkImageView image;
        private AppCompatTextView brand;
        private AppCompatTextView name;
        private AppCompatTextView point;

        CouponViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * 라인 사이즈를 고려해 기본 사이즈를 반환한다.
         */
        public int defaultSize() {
            // Fallback used by computeSize and applied unscaled as a layout width and height.
            return (compact)? 144:156;
        }

        /**
         * 스크린 사이즈에 따라 적합한 사이즈를 계산한다.
         */
        public int computeSize(int value) {
            try {
                // Half the screen width minus the dp margin in pixels. For example, a 1080 px
                // screen with dpToPx(42) = 126 gives 540 - 126 = 414.
                int size = (OfferwallUtils.getScreenWidth(context) / 2) - OfferwallUtils.dpToPx(context, value);
                // A non-positive result on a narrow screen, or any exception, falls back to
                // defaultSize.
                return (size > 0) ? size : defaultSize();
            } catch (Exception e) {
                return defaultSize();
            }
        }

        void bindViews(View itemView) {
            container = itemView.findViewById(R.id.eltetec_container);
            card = itemView.findViewById(R.id.eltetec_card);
            image = itemView.findViewById(R.id.eltetec_image);
            brand = itemView.findViewById(R.id.eltetec_brand);
            name = itemView.findViewById(R.id.eltetec_name);
            point = itemView.findViewById(R.id.eltetec_point);
        }

        void bind(Coupon coupon, final int position) {
            // Adjust image
            if (compact) {
                // Cleared first so a reused holder doesn't keep the highlighted item's background.
                image.setBackgroundResource(0);
                if(position == 0 && highlightFirst) {
                    // A null URL clears any network image so that the background resource shows.
                    image.setImageUrl(null, imageLoader);
                    image.setBackgroundResource(coupon.getBackgroundResId());
                    point.setText(OfferwallUtils.formatPointsWithUnit(coupon.getPoint(), config));
                    // Writes the brand into the coupon object itself, so it outlives this bind and
                    // is the value the brand line below displays.
                    coupon.setBrand(OfferwallUtils.getOfferTitle(context, config));
                } else {
                    image.setImageUrl(coupon.getImageUrl(), imageLoader);
                    String pointString = OfferwallUtils.formatPointsWithUnit(coupon.getPoint(), config);
                    point.setText(pointString);
                }

                if (card != null) {
                    // Width and height use the same value, keeping the card square.
                    card.getLayoutParams().width = computeSize(42);
                    card.getLayoutParams().height = computeSize(42);
                }
            } else {
                image.setImageUrl(coupon.getImageUrl(), imageLoader);
                String pointString = OfferwallUtils.formatPointsWithUnit(coupon.getPoint(), config);
                point.setText(pointString);

                if (card != null) {
                    card.getLayoutParams().width = computeSize(28);
                    card.getLayoutParams().height = computeSize(28);
                }
            }

            int themeColor = OfferwallUtils.getThemeColorOrDefault(config);
            point.setTextColor(themeColor);

            // Set text
            if (brand != null) {
                brand.setText(coupon.getBrand());
            }
            name.setText(coupon.getName());

            // Set click action
            container.setOnClickListener(new ClickAction() {
                @Override
                public void onSingleClick(View view) {
                    // Only the highlighted first item of compact mode takes the first-item
                    // callbacks. The listener is called without a null check, so a listener is
                    // required once a click happens.
                    if (compact && position == 0 && highlightFirst) {
                        listener.onFirstItemClick();
                        listener.onFirstItemSelected(coupon);
                    } else {
                        listener.onItemClick(coupon);
                    }
                }
            });
        }
    }
}
