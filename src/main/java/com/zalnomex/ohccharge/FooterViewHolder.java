/*
 * Binds the list footer's two buttons: one opens ResultDialog, and the other opens InquiryDialog
 * as a new task, both from the item view's context. The colors passed in by the caller are parsed
 * with Color.parseColor and applied to the buttons' shape backgrounds and text.
 */
package com.zalnomex.ohccharge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    Context context;
    /**
     * Both color arguments must be valid color strings. When allowCheck is anything but "true",
     * the inquiry button is hidden and the result button keeps the colors its layout already gives
     * it.
     */
    FooterViewHolder(View itemView, String bgColor, String textColor, String allowCheck) {
        super(itemView);
        context = itemView.getContext();
        Button resultBtn = itemView.findViewById(R.id.H);
        Button inquiryBtn = itemView.findViewById(R.id.p);
        GradientDrawable resultDrawable = (GradientDrawable)resultBtn.getBackground();
        GradientDrawable inquiryDrawable = (GradientDrawable)inquiryBtn.getBackground();
        inquiryDrawable.setColor(Color.parseColor(bgColor));
        inquiryBtn.setTextColor(Color.parseColor(textColor));
        if(allowCheck.equals("true")) {
            resultDrawable.setColor(Color.parseColor(bgColor));
            resultBtn.setTextColor(Color.parseColor(textColor));
        } else {
            inquiryBtn.setVisibility(View.GONE);
        }

        resultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ResultDialog.class);
                context.startActivity(intent);

            }
        });

        inquiryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InquiryDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
