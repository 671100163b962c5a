package com.eltetec.offerwall.core;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through and drops a second one that follows within
 * MIN_CLICK_INTERVAL_MS (a double tap opens nothing twice). Subclasses override onViewClick or,
 * under its other name, onSingleClick.
 */
public abstract class ClickAction implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL_MS = 600;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public void onViewClick(View v) {
        onSingleClick(v);
    }

    public void onSingleClick(View v) {
    }
}
