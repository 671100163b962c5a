/*
 * Draws a row of indicator dots. setDots clears the row, stores the selected and unselected
 * drawable resources, adds one image view per dot with horizontal padding, and then selects a
 * starting dot. selectDot gives the selected drawable to one dot and the unselected drawable to
 * the rest.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.util.ArrayList;

public class EltetecKtTicketDot extends LinearLayoutCompat {

    private int unselectedRes = 0;
    private int selectedRes = 0;

    private final ArrayList<AppCompatImageView> dots = new ArrayList<>();
    private final float dotPaddingPx;

    private Context context;

    public EltetecKtTicketDot(Context context) {
        super(context);
        this.context = context;
        float dotPadding = 4f;
        // Converts 4dp to pixels for the current screen density; at density 2.0 this gives 8px,
        // which setDots truncates to an int.
        dotPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotPadding, context.getResources().getDisplayMetrics());
    }

    public EltetecKtTicketDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        float dotPadding = 4f;
        dotPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotPadding, context.getResources().getDisplayMetrics());
    }

    public EltetecKtTicketDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        float dotPadding = 4f;
        dotPaddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dotPadding, context.getResources().getDisplayMetrics());
    }

    public void selectDot(int idx) {
        for (int i = 0; i < dots.size(); i++) {
            // The index wraps around the dot count: with 3 dots, index 4 selects dot 1. A negative
            // index gives a negative remainder, so no dot is selected.
            if (i == (idx % dots.size())) {
                dots.get(i).setImageResource(selectedRes);
            } else {
                dots.get(i).setImageResource(unselectedRes);
            }
        }
    }

    /**
     * The drawables are stored before the dots are built, so later calls to selectDot reuse them.
     * Every call discards the previous dots.
     */
    public void setDots(int count, int unselectedRes, int selectedRes, int selectedIdx) {
        removeAllViews();
        dots.clear();
        this.unselectedRes = unselectedRes;
        this.selectedRes = selectedRes;
        for (int i = 0; i < count; i++) {
            AppCompatImageView dot = new AppCompatImageView(context);
            int margin = (int) dotPaddingPx;
            dot.setPadding(margin, 0, margin, 0);
            dots.add(dot);
            addView(dots.get(i));
        }
        selectDot(selectedIdx);
    }
}
