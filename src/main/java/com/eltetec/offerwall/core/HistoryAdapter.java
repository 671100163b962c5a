/*
 * RecyclerView adapter for history rows. Each row is built from a TextBundle whose first, second
 * and third texts fill the title, date and reward views. Each view holder looks up its three views
 * once, when it is created, and reuses them on every bind. The reward colour depends on a
 * ScreenUtils check and on the theme colour held in the OfferData.
 */
package com.eltetec.offerwall.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private final OfferData userInfo;
    private final List<TextBundle> items;

    public HistoryAdapter(OfferData userInfo, List<TextBundle> items) {
        this.userInfo = userInfo;
        this.items = items;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_item_histroy, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // Positions past the end of the list are skipped, so the recycled row keeps its previous
        // content.
        if (items.size() > position) {
            holder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView titleView;
        private AppCompatTextView dateView;
        private AppCompatTextView rewardView;

        HistoryViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * Called once from the constructor, and the found views are kept for every later bind.
         */
        void bindViews(View itemView) {
            titleView = itemView.findViewById(R.id.eltetec_history_title);
            dateView = itemView.findViewById(R.id.eltetec_history_date);
            rewardView = itemView.findViewById(R.id.eltetec_history_reward);
        }

        void bind(TextBundle item) {
            titleView.setText(item.getFirstText());

            // This check takes priority over the theme colour. When neither branch applies, no
            // colour is set here, so the layout's own value remains.
            if (ScreenUtils.isKbPay(itemView.getContext())) {
                rewardView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.eltetec_black));
            } else if (OfferwallUtils.getThemeColorOrZero(userInfo) != 0) {
                rewardView.setTextColor(OfferwallUtils.getThemeColor(userInfo.getViewInfo()));
            }

            dateView.setText(item.getSecondText());
            rewardView.setText(item.getThirdText());
        }
    }
}
