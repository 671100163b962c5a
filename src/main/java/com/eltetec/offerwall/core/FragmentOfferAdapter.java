/*
 * Fragment offer list that adds nothing to BaseFragmentOffer and uses its four-argument
 * constructor, so tabPosition stays 0.
 */
package com.eltetec.offerwall.core;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * 시작 인덱스 0으로 BaseFragmentOffer를 사용하는 프래그먼트 오퍼 목록.
 */
public class FragmentOfferAdapter extends BaseFragmentOffer {

    public FragmentOfferAdapter(Fragment fragment, OfferData offerConfig,
                                OfferListHost listener,
                                ArrayList<OfferItem> offerItems) {
        super(fragment, offerConfig, listener, offerItems);
    }
}
