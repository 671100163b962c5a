/*
 * Sets up the list header: its background takes the design color, and its icon shows the current
 * list style and rotates it when tapped. A tap writes a copy of the stored design JSON with the
 * new style back to preferences and asks OhcChargeAdapter.instance to refresh. The stored design
 * record is what carries the chosen style from one view to the next.
 */
package com.zalnomex.ohccharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    Context context;
    SharedPreferences prefs;
    Gson gson;
    DesignData design;
    String style;
    /**
     * The design JSON must already be stored, because its fields are read at once. A style other
     * than basic, big, grid or mixed leaves the icon's layout image in place.
     */
    HeaderViewHolder(View header, Context context, String style) {
        super(header);
        ImageView listTypeImage = header.findViewById(R.id.b);
        this.context = context;
        this.style = style;
        gson = new Gson();
        prefs = this.context.getSharedPreferences("design", Context.MODE_PRIVATE);
        String json = prefs.getString("design", "");
        design = gson.fromJson(json, DesignData.class);

        header.setBackgroundColor(Color.parseColor(design.d));
        if(this.style.equals("basic"))
            listTypeImage.setImageResource(R.drawable.a);
        else if(this.style.equals("big"))
            listTypeImage.setImageResource(R.drawable.b);
        else if(this.style.equals("grid"))
            listTypeImage.setImageResource(R.drawable.c);
        else if(this.style.equals("mixed"))
            listTypeImage.setImageResource(R.drawable.e);



        listTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles basic to big to grid to mixed and back to basic, and an unknown style
                // yields an empty string. Only the stored JSON changes here; this holder's style
                // field does not.
                String result = "";
                if(style.equals("basic"))
                    result = "big";
                else if(style.equals("big"))
                    result = "grid";
                else if(style.equals("grid"))
                    result = "mixed";
                else if(style.equals("mixed"))
                    result = "basic";

                SharedPreferences.Editor editor = prefs.edit();
                // All other fields are copied from the current design; the fifth constructor
                // argument is set to "user" and the sixth to the new style.
                DesignData data = new DesignData(design.a, design.b, design.c, design.d, "user", result, design.h, design.g,
                        design.j, design.k, design.l, design.m, design.n, design.i, design.o, design.p, design.q, design.r);
                editor.putString("design", gson.toJson(data, DesignData.class));
                editor.apply();

                OhcChargeAdapter.instance.refreshViews();
            }
        });


    }
}
