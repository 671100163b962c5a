package com.eltetec.offerwall.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 목록 뷰 생성과 클릭 이벤트를 외부로 위임하는 콜백 인터페이스.
 */
public interface OfferViewProvider {

    /**
     * 오퍼 행 클릭 시 호출.
     * @param offer 클릭된 오퍼 아이템
     */
    void onOfferClicked(OfferItem offer);

    /**
     * 배너 항목 전달.
     * @param banner 배너 데이터
     */
    void onBannerClicked(EventBanner banner);

    /**
     * 투표 항목 전달.
     * @param banner 배너 데이터
     */
    void onVoteClicked(TextBanner banner);

    /**
     * 정렬 버튼 클릭 시 호출.
     * @param labelView 정렬 라벨 뷰
     */
    void onSortClicked(AppCompatTextView labelView);

    /**
     * 헤더 커스텀 뷰 생성.
     * @param parent 부모 뷰 그룹
     * @return 헤더 뷰(null이면 기본 레이아웃 사용)
     */
    View createHeaderView(ViewGroup parent);

    /**
     * 리스트 아이템 커스텀 뷰 생성.
     * @param parent 부모 뷰 그룹
     * @return 아이템 뷰(null이면 기본 레이아웃 사용)
     */
    View createItemView(ViewGroup parent);
}
