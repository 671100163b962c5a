/*
 * Shows a scrollable list of ads and drives their loading and joining. When the view is created,
 * it attaches the adapter and the scroll and click listeners, creates an AdLoader and registers a
 * local broadcast receiver. If the permissions are already granted it fetches a token; otherwise
 * it shows a permission overlay and fetches once they are granted. Pages arrive through onLoaded,
 * reaching the end of the list asks the loader for more, and a tap hands the ad to a new AdJoiner.
 * Subclasses change only the layout ids.
 */
package kr.mibemex.offerwall_sdk.screens.ads.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import kr.mibemex.offerwall_sdk.IveOfferwallStyle;
import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.model.Ad;
import kr.mibemex.offerwall_sdk.screens.ads.AdJoiner;
import kr.mibemex.offerwall_sdk.screens.ads.AdLoader;
import kr.mibemex.offerwall_sdk.screens.permission.PermissionOverlayView;
import kr.mibemex.offerwall_sdk.util.ResourceUtils;

/**
 * 광고 리스트: 퍼미션 확인 후 토큰을 받아 광고를 불러오고, 끝까지 스크롤하면 다음 광고를 불러옴. 광고를 누르면 참여.
 */
public class AdListFragment extends Fragment implements AdLoader.Callback, AdJoiner.Listener,
        PermissionOverlayView.PermissionOverlayListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Shared with the adapter. The first page replaces the contents and later pages are appended.
     */
    protected final List<Ad> ads = new ArrayList<>();
    /**
     * Created in onCreateView, so the receiver, scroll callback and adapter that use it expect the
     * view to exist.
     */
    protected AdLoader loader;
    /**
     * Null until the first tap and replaced on each tap, so onResume only resumes the most recent
     * join.
     */
    private AdJoiner joiner;
    private final PermissionOverlayView permissionView = new PermissionOverlayView();
    private final AdAdapter adapter = new AdAdapter();

    // 설치 완료 처리(AdJoinService) 후 리스트 새로 불러오기
    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Asks the loader for page 0 again once AdJoinService reports a completed install.
            loader.loadPage(0);
        }
    };

    public static Fragment newInstance(String message) {
        AdListFragment fragment = new AdListFragment();
        Bundle args = new Bundle();
        args.putString("bundle_key_message", message);
        fragment.setArguments(args);
        return fragment;
    }

    protected int getLayoutId() {
        return R.layout.kr_mibemex_offerwall_sdk_fragment_ad_list;
    }

    protected int getItemLayoutId() {
        return R.layout.kr_mibemex_offerwall_sdk_item_ad;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        AbsListView list = view.findViewById(R.id.kr_mibemex_offerwall_sdk_list);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);
        list.setOnItemClickListener(this);

        loader = new AdLoader(getActivity());
        loader.setListener(this);
        // Registered on each view creation and unregistered in onDestroyView, so the receiver only
        // lives as long as the view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(completeReceiver,
                new IntentFilter("kr.mibemex.action.ad_complete"));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With permissions already granted the token is fetched at once; otherwise
        // onPermissionGranted starts the fetch later.
        if (permissionView.hasPermissions(view.getContext())) {
            loader.fetchToken();
        } else {
            permissionView.show(view, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 광고 페이지에서 돌아옴
        if (joiner != null) {
            joiner.dismissProgress();
            joiner.resumeAfterJoin();
        }
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(completeReceiver);
        // Removes the overlay with the view so it does not outlive it.
        permissionView.unregisterAndDismiss(getView());
        super.onDestroyView();
    }

    @Override
    public void onPermissionGranted() {
        loader.fetchToken();
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onLoaded(List<Ad> adList, boolean isFirstPage, String pointName) {
        // Clearing on the first page stops a reload from doubling the list.
        if (isFirstPage) ads.clear();
        ads.addAll(adList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes ads directly, matching getItemId, which returns the position.
        joiner = new AdJoiner(getActivity(), ads.get(position));
        joiner.setListener(this);
        joiner.join();
    }

    @Override
    public void onJoined(Ad ad) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onJoinedWithReward(Ad ad, boolean rewarded) {
        // The toast appears only when the join was rewarded.
        if (rewarded) {
            Toast.makeText(getActivity(), R.string.kr_mibemex_offerwall_sdk_rewarded, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 3, visible 5, total 8 gives 8 >= 8, so loadMore runs; this callback keeps
        // firing while the list sits at the bottom, so loadMore can be called many times for one
        // page. An empty list never triggers it.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loader.loadMore();
        }
    }

    private class AdAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object getItem(int position) {
            return ads.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row; every text view is set below, so a reused row shows no old
            // ad data.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
            Ad ad = ads.get(position);
            ((TextView) view.findViewById(R.id.kr_mibemex_offerwall_sdk_title)).setText(ad.getTitle());
            ((TextView) view.findViewById(R.id.kr_mibemex_offerwall_sdk_join_text)).setText(ad.getJoinText());
            TextView point = view.findViewById(R.id.kr_mibemex_offerwall_sdk_point);
            // For example, point 100 with the point name "P" shows "+100 P".
            point.setText("+" + ad.getPoint() + " " + loader.getPointName());
            point.setTextColor(ResourceUtils.getStyleColor(parent.getContext(), IveOfferwallStyle.Color.ACCENT_TEXT));
            return view;
        }
    }
}
