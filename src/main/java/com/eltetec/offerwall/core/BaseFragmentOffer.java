/*
 * Concrete BaseOfferList that stores a fragment, the offer configuration, the list host listener and
 * the offer list. It answers the base class's abstract hooks by returning those fields or
 * forwarding to inherited helpers. Most overrides are one-line forwards, so sort toggling, view
 * creation and detail launches happen in the inherited methods they name. tabPosition is exposed
 * through getTabPosition and defaults to 0.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 오퍼 데이터를 표시하는 Fragment 베이스 어댑터.
 */
public class BaseFragmentOffer extends BaseOfferList {

    protected final OfferData offerConfig;
    private final Fragment fragment;
    /**
     * The caller's list, kept by reference, so outside changes show up through getItems.
     */
    private final ArrayList<OfferItem> offers;
    /**
     * Reported by getTabPosition. It is 0 unless the five-argument constructor is used.
     */
    protected int tabPosition;

    /**
     * 기본 생성자(탭 위치 0).
     * @param fragment 탭 프래그먼트
     * @param offerConfig 오퍼 설정
     * @param listener 목록 호스트
     * @param offerItems 오퍼 목록
     */
    public BaseFragmentOffer(Fragment fragment,
                             OfferData offerConfig,
                             OfferListHost listener,
                             ArrayList<OfferItem> offerItems) {
        this.fragment = fragment;
        this.offerConfig = offerConfig;
        this.listener = listener;
        this.offers = offerItems;
        this.tabPosition = 0;
    }

    /**
     * 인덱스를 포함한 생성자.
     * @param fragment 탭 프래그먼트
     * @param offerConfig 오퍼 설정
     * @param listener 목록 호스트
     * @param offerItems 오퍼 목록
     * @param tabPosition 탭 위치
     */
    public BaseFragmentOffer(Fragment fragment,
                             OfferData offerConfig,
                             OfferListHost listener,
                             ArrayList<OfferItem> offerItems,
                             int tabPosition) {
        this.fragment = fragment;
        this.offerConfig = offerConfig;
        this.listener = listener;
        this.offers = offerItems;
        this.tabPosition = tabPosition;
    }

    @Override
    protected void toggleSort(AppCompatTextView labelView) {
        // The sort label view is passed unchanged to the inherited changeSort.
        changeSort(labelView);
    }

    @Override
    protected Fragment getFragment() {
        return fragment;
    }

    @Override
    protected OfferViewProvider getCallbacks() {
        return createItemCallbacks();
    }

    @Override
    protected int getSortLabel() {
        return getSortTextRes();
    }

    @Override
    protected View createListHeaderView(ViewGroup container) {
        return createHeaderView(container);
    }

    @Override
    protected void startDetailForResult(ActivityResultLauncher<Intent> detailLauncher, OfferItem offer) {
        // Forwards the given launcher and offer to the inherited launchInstall.
        launchInstall(detailLauncher, offer);
    }

    @Override
    protected List<OfferItem> getItems() {
        return offers;
    }

    @Override
    protected View createOfferRowView(ViewGroup container) {
        return createItemView(container);
    }

    @Override
    protected int getTabPosition() {
        return tabPosition;
    }

    @Override
    protected OfferData getOfferData() {
        return offerConfig;
    }

    @Override
    protected void initialize(Context context, OfferAdapter adapter, OfferListHost listener) {

    }

    @Override
    protected View createMainView(Context context) {
        return createListLayout(context);
    }

    @Override
    protected Intent createLaunchIntent() {
        return createDetailIntent();
    }

    protected boolean hasOffers() {
        return offers != null && !offers.isEmpty() && offers.get(0).isAvailable();
    }

    @Override
    protected void onOfferClick(OfferItem item) {
        // Offer clicks are routed to the inherited handleClick.
        handleClick(item);
    }
}
