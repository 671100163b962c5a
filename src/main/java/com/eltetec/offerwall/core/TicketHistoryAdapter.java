/*
 * Shows HistoryItem entries in a RecyclerView, inflating one row layout per item and filling in
 * title, date, reward, status and an optional expiry line. The adapter keeps the exact list object
 * it was given, and replaceItems refills that same object. Each row's reward color depends on the
 * item's point type, and its expiry line on whether an expire date is present.
 */
package com.eltetec.offerwall.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;

import java.util.List;

public class TicketHistoryAdapter extends RecyclerView.Adapter<TicketHistoryAdapter.TicketHistoryViewHolder> {

    private final Context context;
    /**
     * Holds the caller's list by reference, so it must be mutable, and changes made by
     * replaceItems are visible to the caller.
     */
    private final List<HistoryItem> items;

    public TicketHistoryAdapter(Context ctx, List<HistoryItem> source) {
        this.context = ctx;
        this.items = source;
    }

    @NonNull
    @Override
    public TicketHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_item_histroy_ticket, parent, false);
        TicketHistoryViewHolder holder = new TicketHistoryViewHolder(root);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TicketHistoryViewHolder holder, int position) {
        // Skips binding when position is past the end of the list, leaving the holder's earlier
        // contents as they were.
        if(items.size() > position) {
            holder.bind(items.get(position));
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void replaceItems(List<HistoryItem> source) {
        this.items.clear();
        this.items.addAll(source);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position as the view type, so every row has a type of its own and holders
        // are not shared between positions.
        return position;
    }

    public class TicketHistoryViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView titleView;
        private AppCompatTextView dateView;
        private AppCompatTextView expireView;
        private AppCompatTextView rewardView;
        private AppCompatTextView statusView;

        TicketHistoryViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        void findViews(View root) {
            titleView = root.findViewById(R.id.eltetec_history_title);
            dateView = root.findViewById(R.id.eltetec_history_date);
            expireView = root.findViewById(R.id.eltetec_history_expire);
            rewardView = root.findViewById(R.id.eltetec_history_reward);
            statusView = root.findViewById(R.id.eltetec_history_reward_status);

        }

        @SuppressLint("SetTextI18n")
        void bind(HistoryItem item) {
            titleView.setText(item.getTitle());
            dateView.setText(item.getRegDate());
            rewardView.setText(OfferwallUtils.formatNumber(item.getPoint()));
            statusView.setText(item.getStatus());
            int rewardColor;
            if(item.getPointType() == 0) {
                rewardColor = ContextCompat.getColor(context, R.color.eltetec_black);
            } else {
                rewardColor = ContextCompat.getColor(context, R.color.eltetec_offerwall_gray_04);
            }
            rewardView.setTextColor(rewardColor);
            // A null or empty expire date hides the expiry line; otherwise the date fills the
            // ticket_history_expire format string.
            if(TextUtils.isEmpty(item.getExpireDate())) {
                expireView.setVisibility(View.GONE);
            } else {
                expireView.setVisibility(View.VISIBLE);
                expireView.setText(context.getString(R.string.eltetec_offerwall_ticket_history_expire, item.getExpireDate()));
            }
        }
    }
}
