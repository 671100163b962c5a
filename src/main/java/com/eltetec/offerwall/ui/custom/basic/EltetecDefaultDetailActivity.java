/*
 * Fills the EltetecBaseDetailActivity hooks with the base's default pieces and empty values. The
 * skin detail screens extend it unchanged.
 */
package com.eltetec.offerwall.ui.custom.basic;

import androidx.appcompat.widget.AppCompatTextView;

import com.eltetec.offerwall.ui.base.EltetecBaseDetailActivity;

/**
 * The default offer detail screen: the base's confirm text, reward text and layout.
 */
public class EltetecDefaultDetailActivity extends EltetecBaseDetailActivity {

    @Override
    protected void styleConfirmText(AppCompatTextView textView) {
        // Applies only the base's standard confirm text update.
        updateConfirmText(textView);
    }

    @Override
    protected void setupDetailViews() {
    }

    @Override
    protected int getAccentColor() {
        return 0;
    }

    @Override
    protected String getRewardText() {
        // Uses the reward text built by the base.
        return getDefaultRewardText();
    }

    @Override
    protected int getContentLayoutId() {
        return getDefaultLayoutId();
    }
}
