/*
 * Same loading and joining as AdListFragment with a larger card layout for each item; only the
 * item layout id is overridden.
 */
package kr.mibemex.offerwall_sdk.screens.ads.big;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.screens.ads.list.AdListFragment;

/**
 * 큰 카드형 광고 리스트
 */
public class BigAdListFragment extends AdListFragment {

    /**
     * Stores the message under the same "bundle_key_message" key as AdListFragment.newInstance.
     */
    public static Fragment newInstance(String message) {
        BigAdListFragment fragment = new BigAdListFragment();
        Bundle args = new Bundle();
        args.putString("bundle_key_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.kr_mibemex_offerwall_sdk_item_ad_big;
    }
}
