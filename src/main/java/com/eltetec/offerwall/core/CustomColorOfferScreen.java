/*
 * Offer screen that keeps BaseOfferScreen's behaviour but replaces the bar background and tab
 * indicator colours with fixed colour resources.
 */
package com.eltetec.offerwall.core;

import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.R;

/**
 * 바 배경색과 인디케이터 색상을 별도 색상 리소스로 지정하는 오퍼월 화면.
 */
public class CustomColorOfferScreen extends BaseOfferScreen {

    public CustomColorOfferScreen(FragmentActivity activity, OfferData offerConfig) {
        super(activity, offerConfig);
    }

    @Override
    protected View createFooterLayout(LayoutInflater inflater) {
        return super.createFooterLayout(inflater);
    }

    @Override
    protected int getBackgroundColorOverride() {
        // Returns a resolved colour instead of the base class's 0.
        return ContextCompat.getColor(context, R.color.eltetec_offerwall_wezuro_bar_color);
    }

    @Override
    protected int getIndicatorColor() {
        // Replaces the accent colour the base class returns.
        return ContextCompat.getColor(context, R.color.eltetec_offerwall_wezuro_text_color);
    }
}
