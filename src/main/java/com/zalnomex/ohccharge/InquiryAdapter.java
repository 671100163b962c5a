/*
 * Lists the stored inquiry events as tappable cards and, on a tap, opens InquiryInsert for the
 * chosen event. The constructor loads the inquiry_event rows once into items, and both
 * getItemCount and binding read that list, so later table changes only show up in a newly built
 * adapter. A tap calls startInquiry, which forwards the event name and id plus the adInfo
 * preference values, then closes the InquiryDialog that hosts this list.
 */
package com.zalnomex.ohccharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

public class InquiryAdapter extends RecyclerView.Adapter<InquiryAdapter.Holder>{
    /**
     * Each map is one event row, and only its eName and eId keys are read here.
     */
    ArrayList<Map> items = new ArrayList<>();
    DbHelper dbHelper;
    DesignData design;
    Context context;
    SharedPreferences prefs;

    public InquiryAdapter(DesignData design, Context context) {
        this.design = design;
        this.context = context;
        this.dbHelper = new DbHelper(context);

        items = this.dbHelper.queryEvents("inquiry_event");
    }

    public void startInquiry(int pos){
        // NEW_TASK is needed because InquiryDialog builds this adapter with the application
        // context, and starting an activity from a non-activity context without it throws.
        Intent i = new Intent(context, InquiryInsert.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        prefs = context.getSharedPreferences("adInfo", Context.MODE_PRIVATE);
        String mId = prefs.getString("mId", "");
        String andId = prefs.getString("andId", "");
        String adId = prefs.getString("ADID", "");

        Map event = items.get(pos);

        // Appending an empty string turns a missing key into the text null rather than a null
        // extra.
        i.putExtra("eventName", event.get("eName")+"");
        i.putExtra("eId", event.get("eId") + "");
        i.putExtra("mId", mId);
        i.putExtra("andId", andId);
        i.putExtra("adId", adId);

        context.startActivity(i);
        // Relies on InquiryDialog.onCreate having set the static instance before any card can be
        // tapped.
        InquiryDialog.instance.finish();
    }

    public class Holder extends RecyclerView.ViewHolder{
        TextView title;
        CardView card;

        Holder(View itemView){
            super(itemView);
            card = (CardView)itemView.findViewById(R.id.q);
            title = (TextView) itemView.findViewById(R.id.v);
        }
    }

    @Override
    public InquiryAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.h, parent, false);
        return new InquiryAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(final InquiryAdapter.Holder holder, final int position) {
        Map item = items.get(position);
        holder.title.setText(item.get("eName")+"");
        // Card colour and elevation come from the design settings, and design.i must parse as a
        // float; InquiryDialog adds row dividers when it is zero.
        holder.card.setCardBackgroundColor(Color.parseColor(design.h+""));
        holder.card.setCardElevation(Float.parseFloat(design.i));
        holder.card.setRadius(Float.parseFloat("0"));

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInquiry(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
