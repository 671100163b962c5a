/*
 * Keeps direct references to one event card's views, looked up once by id when the holder is
 * created so binding does not search the layout again.
 */
package com.zalnomex.ohccharge;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class OhcChargeHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView typeNameView;
    CardView card;
    ImageView image;
    ImageView thumbnail;

    private final int headerType = 9;
    private final int footerType = 8;

    TextView actionButton;

    /**
     * Each id must exist in every layout inflated for event rows (R.layout.k, l and m);
     * findViewById returns null for a missing one.
     */
    OhcChargeHolder(View itemView) {
        super(itemView);

        card = itemView.findViewById(R.id.e);
        titleView = itemView.findViewById(R.id.l);
        typeNameView = itemView.findViewById(R.id.i);
        thumbnail = itemView.findViewById(R.id.o);
        image = itemView.findViewById(R.id.n);
        actionButton = itemView.findViewById(R.id.F);
    }
}
