/*
 * Binds a flat list of earned rewards, one card per event, styled from the same design values as
 * the event cards. Each row shows the event name, use date, price with design.q appended, and a
 * thumbnail. There are no header or footer rows, so each position maps directly to an event.
 */
package com.zalnomex.ohccharge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.Holder> {
    List<EventData> events = Collections.emptyList();
    DesignData design;
    Context context;
    RequestManager requestManager;
    /**
     * Holds only the most recently bound position; every bind overwrites it.
     */
    int position;

    public ResultAdapter(List<EventData> events, DesignData design, Context context, RequestManager requestManager) {
        this.events = events;
        this.design = design;
        this.context = context;
        this.requestManager = requestManager;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        this.position = position;

        holder.titleView.setText(events.get(position).eventName);
        holder.titleView.setTextColor(Color.parseColor(design.k + ""));

        holder.card.setCardBackgroundColor(Color.parseColor(design.h + ""));
        holder.card.setCardElevation(Float.parseFloat(design.i));
        holder.card.setRadius(Float.parseFloat(design.g));
        holder.subtitleView.setText(events.get(position).useDate);

        // Appends design.q as a suffix; for example, price "500" with design.q "pt" shows "500pt".
        holder.priceView.setText(events.get(position).price + design.q);

        // The price view's background must be a GradientDrawable for this cast; its outline is 5
        // pixels wide in design.d.
        GradientDrawable gradientDrawable = (GradientDrawable)holder.priceView.getBackground();
        gradientDrawable.setStroke(5, Color.parseColor(design.d+""));

        // Same rule as the event cards: a design.q longer than two characters rounds the outline
        // to 30 pixels.
        if( design.q.length()>2) {
            gradientDrawable.setCornerRadius(30F);
        }

        holder.priceView.setTextColor(Color.parseColor(design.d + ""));

        // No size override is set here, so Glide sizes the image to the target view.
        requestManager.load(events.get(position).image)
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).thumbnail(1f)
                .into(holder.thumbnail);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.o, parent, false);
        return new Holder(view);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        CardView card;
        TextView priceView;
        ImageView thumbnail;

        Holder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.L);
            titleView = itemView.findViewById(R.id.K);
            subtitleView = itemView.findViewById(R.id.I);
            priceView = itemView.findViewById(R.id.P);
            thumbnail = itemView.findViewById(R.id.J);
        }
    }

}
