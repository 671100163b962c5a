/*
 * Binds one RecyclerView row that shows an event section and a text banner from a PayInfo, and
 * sends taps on its three cards to an OfferViewProvider. The constructor looks up all views once,
 * and bind() then sets visibility and text before it attaches click handlers. The row index given
 * at construction, not the adapter position, picks which TextBanner from the PayInfo's items is
 * shown and passed to the vote callback.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;

public class EventViewHolder extends RecyclerView.ViewHolder {

    private final String tag = EventViewHolder.class.getSimpleName();

    private final Context context;
    private CardView buttonCard;
    private RelativeLayout containerLayout;
    private AppCompatTextView titleView;
    private AppCompatTextView buttonTextView;
    private CardView sortCard;
    private AppCompatTextView sortText;
    private CardView bannerCard;
    private AppCompatTextView bannerTitle;
    /**
     * May be null, in which case bindEventSection hides both the event container and the banner
     * card.
     */
    private final PayInfo dataSource;
    /**
     * Fixed at construction and used as an index into dataSource.getItems(), both when binding and
     * when the banner is tapped.
     */
    private final int position;

    private final OfferViewProvider listener;

    public EventViewHolder(View itemView, PayInfo dataSource, int position, OfferViewProvider listener) {
        super(itemView);
        this.context = itemView.getContext();
        this.position = position;
        this.dataSource = dataSource;
        this.listener = listener;
        findViews(itemView);
    }

    /**
     * Relies on findViews having filled the view fields in the constructor; content and visibility
     * are set first, then the handlers.
     */
    public void bind() {
        bindEventSection();
        bindClickListeners();
    }

    void findViews(View root) {
        containerLayout = root.findViewById(R.id.eltetec_event_container);
        buttonCard = root.findViewById(R.id.eltetec_event_button);
        titleView = root.findViewById(R.id.eltetec_event_title);
        buttonTextView = root.findViewById(R.id.eltetec_event_button_text);

        sortCard = root.findViewById(R.id.eltetec_sort_container);
        sortText = root.findViewById(R.id.eltetec_sort_text);

        bannerCard = root.findViewById(R.id.eltetec_banner_container);
        bannerTitle = root.findViewById(R.id.eltetec_banner_title);
    }

    /**
     * With a null listener no click handlers are attached to any of the three cards.
     */
    void bindClickListeners() {
        if(listener == null) return;

        sortCard.setOnClickListener(new ClickAction() {
            @Override
            public void onViewClick(View view) {
                listener.onSortClicked(sortText);
            }
        });

        bannerCard.setOnClickListener(new ClickAction() {
            @Override
            public void onViewClick(View view) {
                // Reads the item when the tap happens, so it reflects the list's contents at that
                // moment rather than at binding.
                TextBanner target = dataSource.getItems().get(position);
                listener.onVoteClicked(target);
            }
        });

        buttonCard.setOnClickListener(new ClickAction() {
            @Override
            public void onViewClick(View view) {
                listener.onBannerClicked(dataSource.getInfo());
            }
        });
    }

    /**
     * Only the event container and banner card change visibility here; the sort card is left as
     * the layout defines it.
     */
    void bindEventSection() {
        if(dataSource == null) {
            containerLayout.setVisibility(View.GONE);
            bannerCard.setVisibility(View.GONE);
        } else {
            // Status 0 hides the event section; any other status shows the title and subtitle,
            // with status 2 coloring the subtitle black and every other value gray, so status 1 is
            // drawn gray.
            if(dataSource.getInfo().getStatus() == 0) {
                containerLayout.setVisibility(View.GONE);
            } else {
                containerLayout.setVisibility(View.VISIBLE);
                titleView.setText(dataSource.getInfo().getTitle());
                buttonTextView.setText(dataSource.getInfo().getSubtitle());
                if(dataSource.getInfo().getStatus() == 2) {
                    buttonTextView.setTextColor(ContextCompat.getColor(context, R.color.eltetec_offerwall_kb_black_color));
                } else {
                    buttonTextView.setTextColor(ContextCompat.getColor(context, R.color.eltetec_offerwall_kb_gray_color));
                }
            }

            // The banner shows only when items is non-null, non-empty and position is inside it;
            // with 3 items, position 3 hides it.
            if(dataSource.getItems() == null || dataSource.getItems().size() == 0 || position >= dataSource.getItems().size()) {
                bannerCard.setVisibility(View.GONE);
            } else {
                bannerCard.setVisibility(View.VISIBLE);
                TextBanner target = dataSource.getItems().get(position);
                bannerTitle.setText(target.getName());
            }
        }
    }
}
