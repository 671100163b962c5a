/*
 * Drives a RecyclerView whose position 0 is always a header row and whose positions 1..n show the
 * offers, shifted by one. onCreateViewHolder takes views from OfferViewProvider when it returns
 * one and from the default layouts otherwise, and onBindViewHolder hands each holder its data.
 * Item binding runs the title, type badge, images, stripe and reward steps, then attaches the
 * click. Both holders are inner classes that read the adapter's shared fields, which the
 * constructor fixes except payInfo and the contents of offers. Translation between offer index
 * and adapter position (+1) happens in onOfferRemoved, onOfferChanged and onBindViewHolder.
 */
package com.eltetec.offerwall.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.util.network.tools.ImageLoader;
import com.eltetec.offerwall.util.network.tools.NetworkImageView;

import java.util.List;

/**
 * RecyclerView adapter for rendering offer list entries below a header row.
 *
 * <p>Binds offer data including images, rewards and click actions via callbacks.</p>
 */
public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds one offer row. Any view may be null, because layouts from createItemView need not
     * contain every id. The exceptions are titleText, rewardText whenever rewards are shown, and
     * divider in compact mode, which are used without checks.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        FrameLayout container;
        CardView cardContainer;
        CardView iconCard;
        RelativeLayout typeContainer;
        AppCompatTextView typeText;
        AppCompatTextView titleText;
        AppCompatTextView contentText;
        NetworkImageView bannerImage;
        NetworkImageView iconImage;
        RelativeLayout rewardContainer;
        AppCompatTextView rewardText;
        /** The layout's colours of rewardText, as inflated. */
        ColorStateList rewardTextColors;
        View divider;
        CardView voteCard;
        AppCompatTextView eventRewardText;

        /**
         * 아이템 뷰 홀더 생성자.
         * @param itemView 아이템 뷰
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            // The lookups run once per holder, so rebinding a recycled holder does not repeat
            // findViewById.
            bindViews(itemView); // 뷰 바인딩
        }

        /**
         * 아이템 클릭 이벤트 바인딩.
         * @param item 오퍼 아이템
         */
        void bindClick(final OfferItem item) {
            // viewCallback is final, so when it is null no row ever gets a click listener.
            if (viewCallback == null) return;

            View target = null;
            // The outer FrameLayout takes priority over the CardView, and a layout with neither
            // gets no click handling.
            if (container != null) {
                target = container;
            } else if (cardContainer != null) {
                target = cardContainer;
            } else {
                return;
            }
            // 오퍼 클릭 이벤트
            target.setOnClickListener(new ClickAction() {
                @Override public void onViewClick(View view) {
                    // The item is captured on each bind, so a recycled holder reports the offer it
                    // currently shows.
                    viewCallback.onOfferClicked(item);
                }
            });
        }

        /**
         * 아이템 데이터/이미지/보상 바인딩 및 클릭 이벤트 적용.
         * @param item 오퍼 아이템
         * @param position 아이템 위치
         */
        void bind(final OfferItem item, int position) {
            // Runs on every onBindViewHolder, including for recycled holders, so each step has to
            // overwrite whatever the previous offer set.
            bindItem(item, position);
            bindClick(item);
        }

        /**
         * 짝수 위치에만 구분선 표시.
         * @param position 아이템 위치
         */
        void applyStripe(int position) {
            // position is the zero-based offer index, not the adapter position: offers 0, 2 and 4
            // show the divider, and 1 and 3 hide it. When isGrid is false, the divider keeps
            // whatever visibility it already has.
            if (!isGrid) return;
            if (position % 2 == 0) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }

        /**
         * 보상 컨테이너/텍스트 스타일 적용.
         * @param strokeColor 테두리 색상
         * @param backgroundColor 배경 색상
         * @param textColor 텍스트 색상
         * @param text 표시할 텍스트
         */
        void setRewardStyle(int strokeColor, int backgroundColor, int textColor, String text) {
            // The cast requires the container background to be a GradientDrawable. The 1dp stroke
            // and the fill are both set on that drawable.
            if (rewardContainer != null) {
                GradientDrawable bg = (GradientDrawable) rewardContainer.getBackground();
                bg.setStroke(OfferwallUtils.dpToPx(context, 1.0f), strokeColor);
                bg.setColor(backgroundColor);
            }
            // Text and colour are always set, so rewardText must exist whenever this runs.
            rewardText.setTextColor(textColor);
            rewardText.setText(text);
        }

        /**
         * 아이템 뷰 바인딩.
         * @param itemView 아이템 뷰
         */
        void bindViews(View itemView) {
            container = itemView.findViewById(R.id.eltetec_layout_container);
            cardContainer = itemView.findViewById(R.id.eltetec_card_layout_container);
            iconCard = itemView.findViewById(R.id.eltetec_card_image_icon);
            typeContainer = itemView.findViewById(R.id.eltetec_type_container);
            typeText = itemView.findViewById(R.id.eltetec_type);
            titleText = itemView.findViewById(R.id.eltetec_title);
            contentText = itemView.findViewById(R.id.eltetec_content);
            bannerImage = itemView.findViewById(R.id.eltetec_banner);
            iconImage = itemView.findViewById(R.id.eltetec_image_icon);
            rewardContainer = itemView.findViewById(R.id.eltetec_reward_container);
            rewardText = itemView.findViewById(R.id.eltetec_reward);
            rewardTextColors = rewardText != null ? rewardText.getTextColors() : null;
            divider = itemView.findViewById(R.id.eltetec_line);
            voteCard = itemView.findViewById(R.id.eltetec_vote);
            eventRewardText = itemView.findViewById(R.id.eltetec_event_reward);
        }

        /**
         * 포인트 보상 텍스트 설정.
         * @param item 오퍼 아이템
         */
        void bindRewardText(OfferItem item) {
            // Sets only the text, formatted by formatPointsWithPlus, and leaves the colours and
            // border as the layout defines them.
            rewardText.setText(OfferwallUtils.formatPointsWithPlus(context, item.getPoints(), offerConfig));
        }

       /**
         * 아이템 전체 바인딩 수행.
         * @param item 오퍼 아이템
         * @param position 아이템 위치
         */
        void bindItem(OfferItem item, int position) {
            // Each step touches only its own views, so no data passes from one step to the next.
            bindTitle(item);
            bindType(item);
            bindImages(item);
            applyStripe(position);
            bindVote(item);
        }

        /**
         * 이미지(아이콘/배너) 바인딩.
         * @param item 오퍼 아이템
         */
        void bindImages(OfferItem item) {
            // On IBK with an icon card, a banner offer hides the whole card and any
            // other offer shows it and loads the icon. In all other cases the icon is loaded only
            // when iconImage exists.
            if(iconCard != null && ScreenUtils.isIbk(context)){
                if(item.isBanner()){
                    iconCard.setVisibility(View.GONE);
                }else{
                    iconCard.setVisibility(View.VISIBLE);
                    iconImage.setImageUrl(item.getIconUrl(), imageLoader);
                }

            }else if (iconImage != null) {
                iconImage.setImageUrl(item.getIconUrl(), imageLoader);
            }
            if (bannerImage != null) {
                // The banner shows only for a banner offer with a non-empty URL. Otherwise it is
                // hidden, so a recycled row does not keep an old banner.
                if (item.isBanner() && !TextUtils.isEmpty(item.getBannerUrl())) {
                    ViewGroup.LayoutParams lp = bannerImage.getLayoutParams();
                    int margin = ScreenUtils.isIbk(context) ? 32 : 20;
                    // Height is half of the screen width minus the dp margin: with screenWidth
                    // 1080 and density 3, 20dp = 60px gives (1080 - 60) / 2 = 510px, and IBK's
                    // 32dp = 96px gives 492px.
                    lp.height = (screenWidth - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, context.getResources().getDisplayMetrics())) / 2;
                    bannerImage.setLayoutParams(lp);
                    bannerImage.setVisibility(View.VISIBLE);
                    bannerImage.setImageUrl(item.getBannerUrl(), imageLoader);
                } else {
                    bannerImage.setVisibility(View.GONE);
                }
            }
        }

       /**
         * 아이템 타이틀/설명 바인딩.
         * @param item 오퍼 아이템
         */
        void bindTitle(OfferItem item) {
            titleText.setText(item.getTitle());
            if (contentText != null) {
                // Content text is used for the bar and bar premium types and for any non-banner
                // item. Only banner items of other types show the description.
                if (OfferwallUtils.isBarType(offerConfig) || OfferwallUtils.isBarPremiumType(offerConfig) || !item.isBanner()) {
                    contentText.setText(item.getContent());
                } else {
                    contentText.setText(item.getDescription());
                }
            }
        }

       /**
         * 투표/보상 영역 전체 바인딩.
         * @param item 오퍼 아이템
         */
        void bindVote(OfferItem item) {
            // showReward is fixed at construction from hasViewInfo, so when it is false the reward
            // views keep their layout defaults.
            if (!showReward) return;

            int themeColor = OfferwallUtils.getThemeColor(offerConfig.getViewInfo());
            if (voteCard != null) {
                voteCard.setCardBackgroundColor(themeColor);
            }

            // 설치 상태 값이 1이면 설치 확인 문구 표시
            if (OfferwallUtils.isBarType(offerConfig) && !offerConfig.getViewInfo().isNightMode() && item.getInstallStatus() == 1) {
                // The branches are checked in order and the first match wins. For example, a
                // bar-type offer in night mode skips this install-check style and falls through
                // to the vendor checks. This branch fills the container with the theme colour and
                // uses white text.
                setRewardStyle(themeColor, themeColor, ContextCompat.getColor(context, android.R.color.white), context.getString(R.string.eltetec_offerwall_install_check));
            } else if (ScreenUtils.isFanPlus(context) && showTypeBadge) {
                // FanPlus takes this branch only when showTypeBadge is set. Otherwise a FanPlus
                // app falls through to the later checks.
                bindReward(item, themeColor);
            } else if (ScreenUtils.isTheSsen(context)) {
                // TheSsen and IBK set the text and keep the layout's colours and border; the
                // layout's text colour is set back, as a recycled row may carry the style above.
                rewardText.setTextColor(rewardTextColors);
                bindPointsReward(item);
            } else if (ScreenUtils.isIbk(context)) {
                rewardText.setTextColor(rewardTextColors);
                bindRewardText(item);
            } else {
                // Default outlined style: the border and text use the accent colour on a white
                // background. KB Pay swaps the theme colour for a fixed colour resource.
                int accentColor = themeColor;
                if (ScreenUtils.isKbPay(context)) {
                    accentColor = ContextCompat.getColor(context, R.color.eltetec_offerwall_kb_point_color);
                }
                // The bar type uses formatPointsWithUnit, and every other type uses
                // formatPointsWithPlus.
                String rewardValue = OfferwallUtils.isBarType(offerConfig) ? OfferwallUtils.formatPointsWithUnit(item.getPoints(), offerConfig) : OfferwallUtils.formatPointsWithPlus(context, item.getPoints(), offerConfig);
                setRewardStyle(accentColor, ContextCompat.getColor(context, R.color.eltetec_white), accentColor, rewardValue);
            }
        }

        /**
         * 보상 금액/이벤트 보상 텍스트 설정.
         * @param item 오퍼 아이템
         * @param themeColor 테마 색상
         */
        void bindReward(OfferItem item, int themeColor) {
            // In event reward mode, the main text shows getAmount() and the points move to
            // eventRewardText, struck through. Outside that mode, rewardText shows the points in
            // unit format.
            if (offerConfig.getViewInfo().isEventEnabled()) {
                rewardText.setText(OfferwallUtils.formatPointsWithPlus(context, item.getAmount(), offerConfig));
                if (eventRewardText != null) {
                    // The strike-through flag is added to rewardText's paint flags, so
                    // eventRewardText also takes on rewardText's other flags.
                    eventRewardText.setPaintFlags(rewardText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    eventRewardText.setText(context.getString(R.string.eltetec_offerwall_fanplus_event_reward, OfferwallUtils.formatPointsWithUnit(item.getPoints(), offerConfig)));
                }
            } else {
                rewardText.setText(OfferwallUtils.formatPointsWithUnit(item.getPoints(), offerConfig));
            }
            rewardText.setTextColor(themeColor);
        }

       /**
         * 포인트 보상 텍스트 설정.
         * @param item 오퍼 아이템
         */
        void bindPointsReward(OfferItem item) {
            rewardText.setText(OfferwallUtils.formatPointsWithPlus(context, item.getPoints(), offerConfig));
        }

        /**
         * 타입 텍스트/배지 색상 바인딩.
         * @param item 오퍼 아이템
         */
        void bindType(OfferItem item) {
            // The type colour is resolved once and used for both the 1dp badge border and the
            // label text. The badge background must be a GradientDrawable.
            int colorRes = OfferwallUtils.getOfferColor(context, item.getTypeCode());
            if (typeContainer != null) {
                GradientDrawable bg = (GradientDrawable) typeContainer.getBackground();
                bg.setStroke(OfferwallUtils.dpToPx(context, 1.0f), colorRes);
            }
            if (typeText != null) {
                typeText.setTextColor(colorRes);
                typeText.setText(item.getTypeText());
            }
        }
    }

    /**
     * Header row with the sort control and point balance. sortContainer must exist whenever a
     * callback is set, and sortText must exist for non-zero theme colors outside IBK, because
     * both are used there without checks.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        CardView sortContainer;
        AppCompatTextView sortText;
        AppCompatTextView coinText;
        NetworkImageView sortIcon;

        /**
         * 헤더 뷰 홀더 생성자.
         * @param itemView 헤더 뷰
         */
        HeaderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView); // 뷰 바인딩
        }

        /**
         * 헤더 데이터 바인딩.
         */
        void bind() {
            // Reruns each time the header is bound, so the colours and texts are recomputed from
            // offerConfig every time.
            bindContent();
            bindClick();
        }
        
        /**
         * 헤더 뷰 바인딩.
         * @param itemView 헤더 뷰
         */
        void bindViews(View itemView) {
            sortContainer = itemView.findViewById(R.id.eltetec_sort_container);
            sortText = itemView.findViewById(R.id.eltetec_sort_text);
            coinText = itemView.findViewById(R.id.eltetec_coin);
            sortIcon = itemView.findViewById(R.id.eltetec_sort_icon);
        }

        void bindClick() {
            if (viewCallback != null) {
                // The label view itself is passed to onSortClicked, which gives the callback
                // direct access to the displayed sort text.
                sortContainer.setOnClickListener(new ClickAction() {
                    @Override public void onViewClick(View view) {
                        viewCallback.onSortClicked(sortText);
                    }
                });
            }

        }
        
        /**
         * 헤더 콘텐츠 바인딩.
         */
        void bindContent() {
            int accentColor;
            // An accent colour applies only for a non-zero theme color outside IBK.
            // Wezuro gets a fixed colour resource and the others get the theme colour. Otherwise
            // sortText keeps the layout's colour.
            if (OfferwallUtils.getThemeColorOrZero(offerConfig) != 0 && !ScreenUtils.isIbk(context)) {
                if (ScreenUtils.isWezuro(context)) {
                    accentColor = ContextCompat.getColor(context, R.color.eltetec_offerwall_wezuro_text_color);
                } else {
                    accentColor = OfferwallUtils.getThemeColor(offerConfig.getViewInfo());
                }
                sortText.setTextColor(accentColor);
            }

            if (coinText != null) {
                // The balance text is built from context and offerConfig alone, with no item data.
                coinText.setText(OfferwallUtils.formatPointsOrDefault(context, offerConfig));
            }

            if (sortIcon != null) {
                if (OfferwallUtils.hasViewInfo(offerConfig)) {
                    final String imageUrl = offerConfig.getViewInfo().getPointUnit();
                    final String linkUrl = offerConfig.getViewInfo().getBottomUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        sortIcon.setVisibility(View.VISIBLE);
                        sortIcon.setImageUrl(imageUrl, imageLoader);
                    } else {
                        sortIcon.setVisibility(View.GONE);
                    }
                    sortIcon.setOnClickListener(view -> openLink(linkUrl, view));
                } else {
                    sortIcon.setVisibility(View.GONE);
                }
            }
        }
        
        /**
         * 링크 열기.
         * @param url 링크 URL
         * @param view 클릭 뷰
         */
        private void openLink(String url, View view) {
            OfferwallUtils.openUrl(context, url);
        }
    }

    private final Context context;
    private final OfferData offerConfig;
    /**
     * Not final, because setPayInfo replaces it. It is read only when the KB Pay header holder
     * is created, so a change affects only headers created afterwards.
     */
    private PayInfo payInfo;
    private final boolean isGrid;
    /**
     * The same list instance the caller passed in. setOffers changes it in place.
     */
    private final List<OfferItem> offers;
    /**
     * May be null; then the default layouts are used and no click listeners are installed.
     */
    private final OfferViewProvider viewCallback;
    private final ImageLoader imageLoader;
    /**
     * Only forwarded to EventViewHolder.
     */
    private final int tabPosition;
    private final boolean showReward;
    private final boolean showTypeBadge;
    /**
     * Pixel width of the default display at construction, used for banner heights. Being final, it
     * is not recomputed afterwards.
     */
    private final int screenWidth;

    /**
     * 리스트 어댑터 생성자.
     * @param context 컨텍스트
     * @param offerConfig 오퍼 설정
     * @param payInfo 배너 정보
     * @param isGrid 두 열 그리드 여부 (짝수 위치 구분선 표시)
     * @param offers 오퍼 목록
     * @param viewCallback 뷰 생성 및 클릭 콜백
     * @param tabPosition 탭 위치 (KB Pay 헤더의 배너 위치)
     */
    public OfferAdapter(Context context, OfferData offerConfig, PayInfo payInfo, boolean isGrid, List<OfferItem> offers, OfferViewProvider viewCallback, int tabPosition) {
        this.context = context;
        this.offerConfig = offerConfig;
        this.payInfo = payInfo;
        this.isGrid = isGrid;
        this.offers = offers;
        this.viewCallback = viewCallback;
        this.tabPosition = tabPosition;
        // A single loader, obtained here, serves every NetworkImageView bind.
        this.imageLoader = NetworkManagerProvider.getImageLoader(context);
        this.showReward = OfferwallUtils.hasViewInfo(offerConfig);
        this.showTypeBadge = OfferwallUtils.isPremiumType(offerConfig);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point(); display.getSize(size); screenWidth = size.x;
    }

    /**
     * 특정 인덱스의 오퍼 아이템 반환.
     * @param idx 인덱스
     * @return 오퍼 아이템(없으면 null)
     */
    public OfferItem getOffer(int idx) {
        // Returns null for an idx at or past the end instead of throwing. idx is an offer index,
        // not an adapter position.
        return offers.size() > idx ? offers.get(idx) : null;
    }

    /**
     * 배너 정보 설정.
     * @param payInfo 배너 정보
     */
    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * 오퍼 목록 교체 및 전체 갱신.
     * @param offers 오퍼 리스트
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setOffers(List<OfferItem> offers) {
        // Refills the list in place, so holders of the constructor's list see the change. A full
        // refresh is used because every position may change.
        this.offers.clear();
        this.offers.addAll(offers);
        notifyDataSetChanged();
    }

    /**
     * 오퍼 삭제 반영 후 갱신.
     * @param idx 오퍼 리스트 인덱스(헤더 때문에 +1 위치에 반영)
     */
    public void onOfferRemoved(int idx) {
        // Offer index 2 becomes adapter position 3 because of the header. offers must already have
        // lost the item. The range change rebinds the following rows, so their position-based
        // stripes are recomputed.
        idx += 1;
        notifyItemRemoved(idx);
        notifyItemRangeChanged(idx, getItemCount());
    }

    /**
     * 특정 오퍼 갱신.
     * @param idx 실제 인덱스(헤더 +1 적용 전)
     */
    public void onOfferChanged(int idx) {
        // Same header shift: offer 0 refreshes adapter position 1.
        idx += 1;
        notifyItemChanged(idx);
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still shows it.
        return offers.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is every offer row; onCreateViewHolder branches on
        // exactly these values.
        return position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. Offer rows pass position - 1 as both the list index and the
        // stripe position, so adapter position 1 binds offers.get(0).
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        } else if (holder instanceof EventViewHolder) {
            ((EventViewHolder) holder).bind();
        } else {
            ((ItemViewHolder) holder).bind(offers.get(position - 1), position - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view comes from the callback when it returns one, else from the default
        // layout. On KB Pay it is wrapped in EventViewHolder together with payInfo,
        // tabPosition and viewCallback.
        if (viewType == 0) {
            View view;
            if (viewCallback != null && viewCallback.createHeaderView(parent) != null) {
                view = viewCallback.createHeaderView(parent);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_header_view_default, parent, false);
            }
            return ScreenUtils.isKbPay(context) ? new EventViewHolder(view, payInfo, tabPosition, viewCallback) : new HeaderViewHolder(view);
        } else {
            View view;
            // Offer rows follow the same rule, using createItemView and the default item layout.
            if (viewCallback != null && viewCallback.createItemView(parent) != null) {
                view = viewCallback.createItemView(parent);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eltetec_list_item_default, parent, false);
            }
            return new ItemViewHolder(view);
        }
    }
}
