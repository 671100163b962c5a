/*
 * Grid layout for the ad list: it keeps AdListFragment's loading and joining logic and swaps only
 * the fragment layout. Unlike the other factories, it sets no arguments bundle.
 */
package kr.mibemex.offerwall_sdk.screens.ads.wall;

import androidx.fragment.app.Fragment;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.screens.ads.list.AdListFragment;

/**
 * 광고 월: 광고를 격자로 전시
 */
public class AdWallFragment extends AdListFragment {

    public static Fragment newInstance() {
        return new AdWallFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kr_mibemex_offerwall_sdk_fragment_ad_wall;
    }
}
