/*
 * Hosts two tabs. Position 0 shows the ad list, in the big layout when the "pref_key_list_type"
 * preference is "BIG" and in the normal layout otherwise, and position 1 shows the ad wall. Each
 * page replaces whatever is in the content container. A PackageAddedReceiver stays registered from
 * onCreate to onDestroy. onCreateView colours the indicator, registers this fragment as the tab
 * listener and shows tab 0; after that, the selected tab's text is made bold and the unselected
 * tab's text normal. A message passed to newInstance is shown in a dialog once the view exists.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import kr.mibemex.offerwall_sdk.IveOfferwallStyle;
import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.util.ResourceUtils;
import kr.mibemex.offerwall_sdk.util.Dialogs;
import kr.mibemex.offerwall_sdk.screens.ads.wall.AdWallFragment;
import kr.mibemex.offerwall_sdk.screens.ads.list.AdListFragment;
import kr.mibemex.offerwall_sdk.screens.ads.big.BigAdListFragment;
import kr.mibemex.offerwall_sdk.services.PackageAddedReceiver;

/**
 * 광고 리스트 전시용 탭
 */
public class AdTabFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    // 오퍼월이 열려 있는 동안 앱 설치(PACKAGE_ADDED)를 받음
    private final PackageAddedReceiver packageReceiver = new PackageAddedReceiver();

    /**
     * The message is stored under "bundle_key_message". A null or empty message produces no
     * dialog.
     */
    public static AdTabFragment newInstance(String message) {

        AdTabFragment fragment = new AdTabFragment();

        Bundle args = new Bundle();
        args.putString("bundle_key_message", message);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only positions 0 and 1 map to pages; any other index leaves the content unchanged. The
     * list-type preference is read each time tab 0 is shown, so a change takes effect at the next
     * selection.
     */
    private void showTab(int tabIndex) {

        Fragment page = null;
        switch (tabIndex) {
            case 0: {
                String listType = ResourceUtils.getPreference(getContext(), "pref_key_list_type");
                if ("BIG".equals(listType)) {
                    page = BigAdListFragment.newInstance("");
                } else {
                    page = AdListFragment.newInstance("");
                }
                break;
            }
            case 1: {
                page = AdWallFragment.newInstance();
                break;
            }
        }

        if (page != null) {
            replaceContent(page);
        }
    }

    /**
     * Replace removes whatever page was in the container before adding the new one.
     */
    private void replaceContent(Fragment page) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.kr_mibemex_offerwall_sdk_content, page);
        ft.commit();
    }

    /**
     * Collects the views inside the tab whose text matches the tab's text and restyles only those
     * that are TextViews.
     */
    private void setTabTextStyle(TabLayout.Tab tab, int style) {

        ArrayList<View> textViews = new ArrayList<>();
        View tabView = tab.view;
        tabView.findViewsWithText(textViews, tab.getText(), View.FIND_VIEWS_WITH_TEXT);

        for (View view : textViews) {

            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTypeface(null, style);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PACKAGE_ADDED intents carry a package: data URI, and a filter without a matching data
        // scheme would not match them.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        requireActivity().registerReceiver(packageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is removed before the fragment
        // is destroyed.
        requireActivity().unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.kr_mibemex_offerwall_sdk_fragment_ad_tab, container, false);
        TabLayout tabLayout = view.findViewById(R.id.kr_mibemex_offerwall_sdk_tab_layout);

        int tabIndicatorColor = ResourceUtils.getStyleColor(getContext(),
                IveOfferwallStyle.Color.TAB_INDICATOR);
        tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);

        tabLayout.addOnTabSelectedListener(this);

        // Shown directly because adding a listener does not fire onTabSelected for the tab that is
        // already selected.
        showTab(0);

        return view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Reselecting the current tab does nothing, so its page is not rebuilt.
        showTab(tab.getPosition());
        setTabTextStyle(tab, Typeface.BOLD);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        setTabTextStyle(tab, Typeface.NORMAL);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 전달된 메시지가 있으면 표시
        Bundle args = getArguments();
        // onViewCreated runs every time the view is created, so while the arguments remain the
        // message is shown again after each view recreation.
        if (args != null) {
            String message = args.getString("bundle_key_message");
            if (!TextUtils.isEmpty(message)) {
                Dialogs.showMessage(getContext(), message, R.string.kr_mibemex_offerwall_sdk_ok);
            }
        }
    }
}
