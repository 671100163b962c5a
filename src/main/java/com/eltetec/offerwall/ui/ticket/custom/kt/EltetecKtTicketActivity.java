/*
 * Shows the KT-styled ticket screen: an auto-scrolling banner pager with dot indicator, a single
 * image banner, two tabs that filter the coupon list by coupon type, and a phone-fee card that
 * opens a fee web page. onCreate creates the image loader, the view model and a main-thread timer
 * handler, then subscribes to the SDK key. When ticket data arrives, onTicketDataLoaded fills both
 * banners. The tabs, the timer and the pager callback share the isRightTabSelected and viewPager
 * state, and onDestroy tears down the callback and pending timer messages.
 */
package com.eltetec.offerwall.ui.ticket.custom.kt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.AppLog;
import com.eltetec.offerwall.core.BannerItem;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.Coupon;
import com.eltetec.offerwall.core.CouponTicketAdapter;
import com.eltetec.offerwall.core.ItemClickListener;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.NetworkManagerProvider;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.OfferwallViewModel;
import com.eltetec.offerwall.core.TicketBannerAdapter;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketActivity;
import com.eltetec.offerwall.util.network.tools.ImageLoader;
import com.eltetec.offerwall.util.network.tools.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class EltetecKtTicketActivity extends EltetecDefaultTicketActivity {
    /**
     * Message code for the banner auto-scroll timer; startAutoScroll posts it and stopAutoScroll
     * removes it, so only one scroll message is pending at a time.
     */
    private static final int TIMER_WHAT = 2014;

    private FrameLayout topBanner;
    private ViewPager2 viewPager;
    private TicketBannerAdapter bannerAdapter;
    private EltetecKtTicketDot dotIndicator;
    private OfferwallViewModel sdkKeyViewModel;

    private TicketTimerHandler timerHandler;

    private CardView phoneFeeCard;
    private NetworkImageView banner;
    private CardView bannerContainer;
    private AppCompatImageView mobileNewIcon;
    private AppCompatImageView couponBoxIcon;

    private FrameLayout tabLeft;
    private FrameLayout tabRight;
    private AppCompatTextView textLeft;
    private AppCompatTextView textRight;
    private LinearLayoutCompat leftLine;
    private LinearLayoutCompat rightLine;

    private ImageLoader imageLoader;

    private boolean isRightTabSelected;

    /**
     * Runs on the main looper, so it may touch viewPager directly; each timer message advances the
     * banner pager by one page.
     */
    private class TicketTimerHandler extends Handler {
        public TicketTimerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_WHAT:
                    int nextItem = viewPager.getCurrentItem() + 1;
                    if (nextItem < Integer.MAX_VALUE) {
                        // Moving the page fires pageChangeCallback, which schedules the next tick,
                        // so the pager keeps advancing every 3 seconds without this handler
                        // posting again.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the dot indicator in step with the page and restarts the 3-second countdown on every
     * page change, including manual swipes, so a swipe delays the next automatic move.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            dotIndicator.selectDot(position);
            AppLog.info(TAG, "timer - position=" + position);
            if (position < Integer.MAX_VALUE) {
                startAutoScroll();
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        topBanner = findViewById(R.id.eltetec_top_banner);
        viewPager = findViewById(R.id.eltetec_viewpager);
        dotIndicator = findViewById(R.id.eltetec_dot_indicator);
        phoneFeeCard = findViewById(R.id.eltetec_phone_fee);
        banner = findViewById(R.id.eltetec_banner);
        bannerContainer = findViewById(R.id.eltetec_banner_container);
        couponBoxIcon = findViewById(R.id.eltetec_coupon_box_icon);

        tabLeft = findViewById(R.id.eltetec_tab_left);
        textLeft = findViewById(R.id.eltetec_text_left);
        leftLine = findViewById(R.id.eltetec_left_line);
        tabRight = findViewById(R.id.eltetec_tab_right);
        textRight = findViewById(R.id.eltetec_text_right);
        rightLine = findViewById(R.id.eltetec_right_line);
        mobileNewIcon = findViewById(R.id.eltetec_mobile_new);

        // Starts on the left tab, which lists type-1 coupons.
        isRightTabSelected = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.eltetec_activity_ticket_kt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader must exist before ticket data arrives, because updateBanner passes it
        // to the banner image view.
        imageLoader = NetworkManagerProvider.getImageLoader(this);
        sdkKeyViewModel = new OfferwallViewModel(this);
        // Created after super.onCreate; startAutoScroll and stopAutoScroll skip their work while
        // this is still null.
        timerHandler = new TicketTimerHandler(Looper.getMainLooper());

        // Subscribes now so that the key requested by a phone-fee click is delivered to
        // openFeeUrl.
        observeSdkKey();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            AppLog.info(TAG, "unregister callback");
            // Unregistering here, together with stopAutoScroll, stops a pending timer message or
            // page change from restarting the scroll after the screen is gone.
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        stopAutoScroll();
    }

    @Override
    public void updateView() {
        super.updateView();
        titleView.setText(offerData.getViewInfo().getTitle());
        pointView.setText(OfferwallUtils.formatPointsWithUnit(ticketData.getTotalPoint(), offerData));
        myPointLabel.setText(R.string.eltetec_offerwall_kt_ticket_my_point);
        receivePointLabel.setText(R.string.eltetec_offerwall_kt_ticket_receive_point);

        // The theme colour is passed straight on as the tint and as the card background colour.
        int color = OfferwallUtils.getThemeColorOrDefault(offerData);
        OfferwallUtils.tintImage(couponBoxIcon, color);
        phoneFeeCard.setCardBackgroundColor(color);

        // 모바일 탭에 new icon
        mobileNewIcon.setVisibility(AppListStore.getInstance().isMobileTabChecked(this) ? View.GONE : View.VISIBLE);

        // Passes the field's own value, so setTab returns early here and only a tab click that
        // changes sides restyles the tabs.
        setTab(isRightTabSelected);
    }

    /**
     * Restyles the two tabs and reloads the coupon list for the chosen side. A request for the tab
     * that is already selected returns without doing anything, so repeated clicks do not rebuild
     * the list. The field is updated before updateCouponList, because filterCoupons reads it to
     * choose the coupon type.
     */
    private void setTab(boolean isRightTabSelected) {
        if (isRightTabSelected == this.isRightTabSelected) {
            AppLog.info(TAG, "return");
            return;
        }
        OfferwallUtils.applyNightModeByType(this, offerData);
        if (isRightTabSelected) {
            mobileNewIcon.setVisibility(View.GONE);
            textLeft.setTextColor(ContextCompat.getColor(this, R.color.eltetec_offerwall_gray_04));
            leftLine.setVisibility(View.GONE);
            textRight.setTextColor(ContextCompat.getColor(this, R.color.eltetec_black));
            rightLine.setVisibility(View.VISIBLE);
            this.isRightTabSelected = true;
        } else {
            // The new icon comes back on the left tab only until the right tab has been clicked
            // once, because that click stores the checked flag.
            if (!AppListStore.getInstance().isMobileTabChecked(this)) {
                mobileNewIcon.setVisibility(View.VISIBLE);
            }
            textLeft.setTextColor(ContextCompat.getColor(this, R.color.eltetec_black));
            leftLine.setVisibility(View.VISIBLE);
            textRight.setTextColor(ContextCompat.getColor(this, R.color.eltetec_offerwall_gray_04));
            rightLine.setVisibility(View.GONE);
            this.isRightTabSelected = false;
        }
        updateCouponList(ticketData.getCoupons());
    }

    /**
     * Builds a new list and leaves the input untouched. Example: for types [0, 1, 1, 2], the right
     * tab keeps one coupon, the left tab keeps two, and the type-2 coupon appears on neither tab.
     */
    private List<Coupon> filterCoupons(List<Coupon> coupons) {
        List<Coupon> filterCoupons = new ArrayList<>();
        // 오른쪽 탭: 타입 0, 왼쪽 탭: 타입 1
        if (isRightTabSelected) {
            for (Coupon coupon : coupons) {
                if (coupon.getType() == 0) {
                    filterCoupons.add(coupon);
                }
            }
        } else {
            for (Coupon coupon : coupons) {
                if (coupon.getType() == 1) {
                    filterCoupons.add(coupon);
                }
            }
        }
        return filterCoupons;
    }

    @Override
    protected Coupon getSelectedCoupon() {
        return null;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected Intent getCouponIntent(Context context) {
        return new Intent(context, EltetecKtTicketCouponActivity.class);
    }

    @Override
    protected Intent getCouponDetailIntent(Context context) {
        return new Intent(context, EltetecKtTicketCouponDetailActivity.class);
    }

    @Override
    protected Intent getHistoryIntent(Context context) {
        return new Intent(context, EltetecKtTicketHistoryActivity.class);
    }

    @Override
    protected Intent getDefaultIntent(Context context) {
        return createContactIntent();
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_item_ticket_coupon_kt, parent, false);
    }

    @Override
    protected void updateCouponList(List<Coupon> coupons) {
        // The adapter is created on the first call, together with the layout manager; later calls
        // only swap in the newly filtered items, so a tab switch keeps the same adapter.
        if (this.couponAdapter == null) {
            recyclerView.setLayoutManager(createLayoutManager());
            this.couponAdapter = new CouponTicketAdapter(this, offerData, filterCoupons(coupons), true, false, new ItemClickListener() {
                @Override
                public View createCustomView(ViewGroup parent) {
                    return createItemView(parent);
                }

                @Override
                public void onItemClick(Coupon item) {
                    Intent couponIntent = getCouponDetailIntent(EltetecKtTicketActivity.this);
                    // The detail screen receives the coupon index and the current ticket point
                    // total.
                    couponIntent.putExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", item.getIndex());
                    couponIntent.putExtra("ELTETEC_OFFERWALL_TICKET_POINT", ticketData.getTotalPoint());
                    openActivity(couponIntent);
                }

                @Override
                public void onFirstItemClick() {

                }

                @Override
                public void onFirstItemSelected(Coupon item) {
                    // A click on the first item is handled the same way as any other item.
                    onItemClick(item);
                }
            });
            recyclerView.setAdapter(this.couponAdapter);
        } else {
            this.couponAdapter.replaceItems(filterCoupons(coupons));
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();
        couponBoxButton.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                Intent couponBoxIntent = new Intent(EltetecKtTicketActivity.this, EltetecKtTicketCouponBoxActivity.class);
                openActivity(couponBoxIntent);
            }
        });
        tabLeft.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                setTab(false);
            }
        });
        tabRight.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // 처음 클릭 시 new icon 없애기
                AppListStore.getInstance().setMobileTabChecked(EltetecKtTicketActivity.this, true);
                setTab(true);
            }
        });

        phoneFeeCard.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                if (sdkKeyViewModel != null) {
                    // Asks for the SDK key only. The fee page is opened later by openFeeUrl, when
                    // the view model's key LiveData emits.
                    OfferwallUtils.requestSdkKey(sdkKeyViewModel, EltetecKtTicketActivity.this, offerData.getPubkey());
                }
            }
        });
    }

    private void observeSdkKey() {
        // Each emitted SDK key opens the fee page once.
        sdkKeyViewModel.getSdkKey().observe(this, this::openFeeUrl);
    }

    /**
     * Link banners open only http(s) URLs and do nothing otherwise. Other banners open the detail
     * screen when they carry an app key and are ignored when it is empty.
     */
    private void handleBannerItem(BannerItem item) {
        if (item.isLink()) {
            if (OfferwallUtils.isHttpUrl(item.getLinkUrl())) {
                OfferwallUtils.openUrl(this, item.getLinkUrl());
            }
        } else {
            if (!TextUtils.isEmpty(item.getAppKey())) {
                // 상세 페이지로
                Intent detailIntent = new Intent(this, EltetecDefaultDetailActivity.class);
                detailIntent.putExtra(OfferData.TAG, offerData);
                detailIntent.putExtra("ELTETEC_OFFERWALL_APP_KEY", item.getAppKey());
                startActivity(detailIntent);
            }
        }
    }

    private void openFeeUrl(String sdkKey) {
        // Keys of 16 characters or fewer are rejected with a toast. Example: a 16-character key is
        // refused, while a 17-character key goes on to the URL step.
        if (TextUtils.isEmpty(sdkKey) || sdkKey.length() <= 16) {
            MessageDialogs.makeShortToast(this, R.string.eltetec_offerwall_invalid_sdk_key).show();
            return;
        }

        // With invalid offer data nothing is opened and no message is shown.
        if (offerData.isValid()) {
            final String url = Uri.parse("https://sdkapi.offerwall.example/myfee/rec_reg/index.html").buildUpon()
                    .appendQueryParameter("pubkey", offerData.getPubkey())
                    .appendQueryParameter("dt", offerData.encodeParam(offerData.getUsrkey(), sdkKey))
                    .build()
                    .toString();
            AppLog.info(TAG, "[jdoe] feeUrl=" + url);
            OfferwallUtils.openUrl(this, url);
        }
    }

    private void updateBanner() {
        // A missing or non-http image URL hides the whole banner card.
        if (ticketData.getBigBannerImage() == null || !OfferwallUtils.isHttpUrl(ticketData.getBigBannerImage())) {
            bannerContainer.setVisibility(View.GONE);
        } else {
            // The banner card's height is set from the card width helper before the image loads.
            bannerContainer.getLayoutParams().height = OfferwallUtils.getCardWidth(this);
            banner.setImageUrl(ticketData.getBigBannerImage(), imageLoader);
            AppLog.info(TAG, "banner=" + ticketData.getBigBannerImage());
            // The card only becomes clickable when the link URL is http(s); otherwise the image is
            // shown without a click action.
            if (OfferwallUtils.isHttpUrl(ticketData.getBigBannerUrl())) {
                bannerContainer.setOnClickListener(new ClickAction() {
                    @Override
                    public void onSingleClick(View v) {
                        OfferwallUtils.openUrl(EltetecKtTicketActivity.this, ticketData.getBigBannerUrl());
                    }
                });
            }
        }
    }

    private void updateBannerPager() {
        // A null or empty banner list hides the whole top banner area.
        if (ticketData.getBanners() == null || ticketData.getBanners().size() <= 0) {
            topBanner.setVisibility(View.GONE);
        } else {
            viewPager.getLayoutParams().height = OfferwallUtils.getHalfScreenWidth(this);
            // Adapter, callback, dots and timer are set up only on the first load that has
            // banners. Later loads keep the first banner list, which also stops the page callback
            // from being registered twice.
            if (bannerAdapter == null) {
                bannerAdapter = new TicketBannerAdapter(this, ticketData.getBanners(), this::handleBannerItem);
                viewPager.setAdapter(bannerAdapter);
                viewPager.setCurrentItem(0);
                viewPager.setOffscreenPageLimit(1);
                viewPager.registerOnPageChangeCallback(pageChangeCallback);
                // 인디케이터
                dotIndicator.setDots(ticketData.getBanners().size(), R.drawable.ic_eltetec_indicator_off, R.drawable.ic_eltetec_indicator_on, 0);
                // 타이머 시작
                startAutoScroll();
            }
        }
    }

    @Override
    protected void onTicketDataLoaded() {
        super.onTicketDataLoaded();
        // Nothing is filled in when no ticket data arrived.
        if (ticketData == null) {
            return;
        }
        updateBannerPager();
        updateBanner();
    }

    /**
     * Clears any pending tick before posting a new one, so restarts from onPageSelected never
     * stack two timers.
     */
    private void startAutoScroll() {
        if (timerHandler != null) {
            stopAutoScroll();
            timerHandler.sendEmptyMessageDelayed(TIMER_WHAT, 3000L);
        }
    }

    private void stopAutoScroll() {
        if (timerHandler != null) {
            AppLog.info(TAG, "timer stop");
            timerHandler.removeMessages(TIMER_WHAT);
        }
    }
}
