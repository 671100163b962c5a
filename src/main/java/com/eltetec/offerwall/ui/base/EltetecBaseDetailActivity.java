/*
 * Shows one offer's detail page and runs its participation flow. onCreate reads the offer, app key
 * and direct-detail flag from saved state or the intent, then applies the theme and, if both
 * values exist, binds views, click listeners and ViewModel observers. Every onResume asks
 * OfferDetailViewModel for fresh detail, whose result bindOfferData draws into the labels, banner
 * and icon. The confirm button picks an action from getActionType and sends an install or open
 * request through OfferwallViewModel, whose results are shown as toasts, a dialog or an app
 * launch, and most end by returning RESULT_OK with the app key.
 */
package com.eltetec.offerwall.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.ColorFlags;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.InstallEvent;
import com.eltetec.offerwall.core.MessageDialogs;
import com.eltetec.offerwall.core.NetworkManagerProvider;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferDetail;
import com.eltetec.offerwall.core.OfferDetailViewModel;
import com.eltetec.offerwall.core.OfferError;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.OfferwallViewModel;
import com.eltetec.offerwall.core.ScreenUtils;
import com.eltetec.offerwall.ui.contact.EltetecContactActivity;
import com.eltetec.offerwall.ui.contact.EltetecContactLandscapeActivity;
import com.eltetec.offerwall.util.network.tools.ImageLoader;
import com.eltetec.offerwall.util.network.tools.NetworkImageView;

public abstract class EltetecBaseDetailActivity extends AppCompatActivity {

    protected OfferData offer;
    /**
     * Required: init finishes at once when it is empty, and finishWithResult returns it to the
     * caller under ELTETEC_OFFERWALL_APP_KEY.
     */
    private String appKey;
    /**
     * Read from ELTETEC_OFFERWALL_DIRECT_DETAIL; when true, onDestroy applies the offer's theme
     * mode through applyDirectDetailTheme.
     */
    private boolean directDetail = false;
    /**
     * Set at the end of init; bindOfferData colors the reward label only while this is true, and
     * subclasses can change it through setReady.
     */
    private boolean ready;
    /**
     * Screen width in pixels, captured once in init and used to size the banner in bindOfferData.
     */
    private int screenWidth;

    private Dialog progressDialog;
    private ImageLoader imageLoader;
    private OfferwallViewModel actionViewModel;
    private OfferDetailViewModel loadViewModel;
    /**
     * Replaced on every detail load; null until the first load, and the confirm click ignores taps
     * until then.
     */
    protected OfferDetail offerInfo;

    private AppCompatImageButton backButton;
    private AppCompatTextView headerTitle;
    private RelativeLayout typeContainer;
    private AppCompatTextView typeLabel;
    private AppCompatTextView titleLabel;
    private AppCompatTextView contentLabel;
    private NetworkImageView bannerImage;
    private NetworkImageView iconImage;
    private AppCompatTextView rewardLabel;
    private CardView confirmButton;
    private AppCompatTextView confirmLabel;
    private AppCompatTextView explanationLabel;
    private FrameLayout contactButton;
    private RelativeLayout bannerLayout;
    private AppCompatTextView bannerTitle;
    private RelativeLayout footerContainer;

    /**
     * Button handler for the single-button dialog shown for error code 9999: closes the dialog and
     * returns RESULT_OK.
     */
    private void onDialogDismissed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishWithResult();
    }

    private void openContact(View view) {
        // Opens the landscape or portrait contact screen to match the offer's orientation and
        // passes the same offer along.
        Intent intent = OfferwallUtils.isLandscapeOrientation(offer) ?
                new Intent(this, EltetecContactLandscapeActivity.class) :
                new Intent(this, EltetecContactActivity.class);
        intent.putExtra(OfferData.TAG, offer);
        startActivity(intent);
    }

    /**
     * Observer for the detail data; storing first matters because bindOfferData and getActionType
     * read the field, not the argument.
     */
    private void setOfferInfo(@Nullable OfferDetail info) {
        offerInfo = info;
        bindOfferData();
    }

    /**
     * A failed detail load shows its message if there is one and always closes the screen, without
     * setting a result.
     */
    private void showLoadError(OfferError error) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.getMessage())) {
                MessageDialogs.makeShortToast(this, error.getMessage()).show();
            }
        }
        finish();
    }

    /**
     * Observer for the install request result; a non-null event opens its URL.
     */
    private void handleInstallResult(InstallEvent event) {
        if (event != null) {
            OfferwallUtils.openUrl(this, event.getUrl());
        }
    }

    private void setProgressVisible(Boolean visible) {
        if (visible) {
            OfferwallUtils.showSafely(progressDialog);
        } else {
            OfferwallUtils.dismissSafely(progressDialog);
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new ClickAction() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new ClickAction() {
            @Override
            public void onViewClick(View view) {
                if (offerInfo != null) {
                    // getActionType also records the app of a completed offer; it
                    // then returns 0, which matches no case, so the tap does nothing.
                    int action = getActionType();
                    switch (action) {
                        case 1:
                            // For CPI offers already installed on the device, the install request
                            // is skipped and only a toast is shown.
                            if (offerInfo.getAdType().equals("CPI")) {
                                if (OfferwallUtils.isPackageInstalled(EltetecBaseDetailActivity.this, offerInfo.getPackageName())) {
                                    MessageDialogs.makeShortToast(EltetecBaseDetailActivity.this, R.string.eltetec_offerwall_already_installed).show();
                                    return;
                                }
                            }
                            requestInstall();
                            break;
                        case 2:
                            // Non-CPI offers and installed CPI apps go straight to the open
                            // request; an uninstalled CPI app gets a toast and an install request.
                            if (!offerInfo.getAdType().equals("CPI")) {
                                requestOpen();
                            } else {
                                if (OfferwallUtils.isPackageInstalled(EltetecBaseDetailActivity.this, offerInfo.getPackageName())) {
                                    requestOpen();
                                } else {
                                    // 앱이 설치되지 않은 경우 처리
                                    MessageDialogs.makeShortToast(EltetecBaseDetailActivity.this, R.string.eltetec_offerwall_not_installed).show();
                                    requestInstall();
                                }
                            }
                            break;
                    }
                }
            }
        });
        // Not every layout has a contact button, so the listener is set only when the view exists.
        if (contactButton != null) {
            contactButton.setOnClickListener(this::openContact);
        }
    }

    private void handleActionResult(OfferError error) {
        if (error != null) {
            if (!TextUtils.isEmpty(error.getMessage())) {
                // For a known code, an already-joined code adds the detail to AppListStore and an
                // unavailable-offer code removes it, then the message is toasted.
                if (error.isKnownCode(error.getCode())) {
                    if (error.isAlreadyJoined(error.getCode())) {
                        AppListStore.getInstance().addApp(this, error.getDetail());
                    } else if (error.isOfferUnavailable(error.getCode())) {
                        AppListStore.getInstance().hideApp(this, error.getDetail());
                    }
                    MessageDialogs.makeShortToast(this, error.getMessage()).show();
                } else {
                    // Code 9999 shows a single-button dialog whose button returns the result; any
                    // other unknown code is only toasted.
                    if (error.getCode() == OfferError.UNKNOWN_ERROR) {
                        DialogUtils.createSingleButtonDialog(
                                this,
                                error.getMessage(),
                                (dialog, which) -> onDialogDismissed(dialog, which)
                        ).show();
                        return;
                    } else {
                        MessageDialogs.makeShortToast(this, error.getMessage()).show();
                    }
                }
                // Code 88 with a message leaves the screen open and 9999 waits for its dialog's
                // button; any other error, an empty message or a null error finishes with RESULT_OK.
                if (error.getCode() == OfferError.TYPE_88) return;
            }
        }
        finishWithResult();
    }

    private void handleOpenResult(InstallEvent event) {
        if (event != null) {
            if (!TextUtils.isEmpty(event.getMessage())) {
                MessageDialogs.makeShortToast(this, event.getMessage()).show();
            }
            // Launching uses offerInfo, set by an earlier detail load; any exception is only
            // printed, so the toast still shows.
            try {
                String packageName = offerInfo.getPackageName();
                OfferwallUtils.launchApp(this, packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateProgressVisible(Boolean visible) {
        if (visible) {
            OfferwallUtils.showSafely(progressDialog);
        } else {
            OfferwallUtils.dismissSafely(progressDialog);
        }
    }

    private void applyTheme() {
        OfferwallUtils.applyOrientation(this, offer);
    }

    private void bindViews() {
        backButton = findViewById(R.id.eltetec_back);
        typeContainer = findViewById(R.id.eltetec_type_container);
        headerTitle = findViewById(R.id.eltetec_header_title);
        typeLabel = findViewById(R.id.eltetec_type);
        titleLabel = findViewById(R.id.eltetec_title);
        contentLabel = findViewById(R.id.eltetec_content);
        bannerImage = findViewById(R.id.eltetec_banner);
        iconImage = findViewById(R.id.eltetec_image_icon);
        rewardLabel = findViewById(R.id.eltetec_reward);
        confirmButton = findViewById(R.id.eltetec_confirm);
        confirmLabel = findViewById(R.id.eltetec_confirm_text);
        explanationLabel = findViewById(R.id.eltetec_explanation);
        contactButton = findViewById(R.id.eltetec_contact);
        bannerLayout = findViewById(R.id.eltetec_layout_banner);
        bannerTitle = findViewById(R.id.eltetec_banner_title);
        footerContainer = findViewById(R.id.eltetec_footer_container);
        progressDialog = DialogUtils.createProgressDialog(this);
        imageLoader = NetworkManagerProvider.getImageLoader(this);
        actionViewModel = new OfferwallViewModel(this);
        loadViewModel = new OfferDetailViewModel(this);
        applyTypeGravity();
        applyFooterBackground();
        setupDetailViews();
    }

    private void init() {
        // Both the offer and the app key are required; a missing one closes the screen silently
        // with no result.
        if (offer == null || TextUtils.isEmpty(appKey)) {
            finish();
            return;
        }

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Full display width in pixels, read once here, so the banner keeps this size until the
        // activity is recreated.
        screenWidth = size.x;

        // Views must be bound before listeners and observers, because both touch the view fields.
        bindViews();
        bindClickListeners();
        observeViewModels();
        headerTitle.setText(R.string.eltetec_offerwall_detail_title);
        // Set last, after observers are in place, so rewardLabel coloring in bindOfferData only
        // applies once setup is done.
        ready = true;
    }

    private void applyTypeGravity() {
        if (OfferwallUtils.isTitleAlignedStart(offer)) {
            headerTitle.setGravity(Gravity.START);
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The caller receives the same app key this screen was opened with.
        intent.putExtra("ELTETEC_OFFERWALL_APP_KEY", appKey);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void observeViewModels() {
        // Each LiveData-style source is tied to this activity as owner; detail, error and loading
        // come from the load model, the rest from the action model.
        loadViewModel.getDetailData().observe(this, this::setOfferInfo);
        loadViewModel.getErrorData().observe(this, this::showLoadError);
        loadViewModel.getLoadingData().observe(this, this::setProgressVisible);
        actionViewModel.getAttpResult().observe(this, this::handleInstallResult);
        actionViewModel.getCompResult().observe(this, this::handleOpenResult);
        actionViewModel.getError().observe(this, this::handleActionResult);
        actionViewModel.getLoading().observe(this, this::updateProgressVisible);
    }

    /**
     * Sends the install (attp) request; its event goes to handleInstallResult, its errors to
     * handleActionResult.
     */
    private void requestInstall() {
        OfferwallUtils.requestAttp(actionViewModel, this, offer, appKey);
    }

    /**
     * Sends the open (comp) request; its event goes to handleOpenResult, which launches the
     * app.
     */
    private void requestOpen() {
        OfferwallUtils.requestComp(actionViewModel, this, offer, appKey);
    }

    private void resumeLoad() {
        // loadViewModel is created only in bindViews, so a screen closed by init's check never
        // loads.
        if (loadViewModel != null) {
            loadViewModel.loadDetail(this, offer, appKey);
        }
    }

    private void applyFooterBackground() {
        // A zero accent color means no override, and layouts without a footer are skipped.
        if (getAccentColor() != 0 && footerContainer != null) {
            footerContainer.setBackgroundColor(getAccentColor());
        }
    }

    protected int getActionType() {
        // Completed offers count as done: the app key is recorded and 0 (no action) is returned.
        // Otherwise try flag 1 gives 2 (open) and 0 or any other flag gives 1 (install).
        if (offerInfo.isCompleted()) {
            AppListStore.getInstance().markCompleted(this, appKey);
            return 0;
        }
        if (offerInfo.getTryFlag() == 0) {
            return 1;
        }
        if (offerInfo.getTryFlag() == 1) {
            return 2;
        }
        return 1;
    }

    protected abstract void styleConfirmText(AppCompatTextView textView);

    protected void setReady(boolean ready) {
        this.ready = ready;
    }


    /**
     * Reads getActionType, so it has the same side effect for completed offers.
     */
    protected void updateConfirmText(AppCompatTextView textView) {
        int actionType = getActionType();
        String text;
        int color;
        switch (actionType) {
            case 1:
            case 2:
                // Action 1 shows the attempt text, or the participation-complete text when empty;
                // action 2 shows the install-complete text for CPI offers, else a default.
                if (actionType == 1) {
                    if (!TextUtils.isEmpty(offerInfo.getAttemptText())) {
                        text = offerInfo.getAttemptText();
                    } else {
                        text = getString(R.string.eltetec_offerwall_participation_complete);
                    }
                } else {
                    if (TextUtils.equals(offerInfo.getAdType(), "CPI")) {
                        if (!TextUtils.isEmpty(offerInfo.getInstallCompleteText())) {
                            text = offerInfo.getInstallCompleteText();
                        } else {
                            text = getString(R.string.eltetec_offerwall_participation_confirm);
                        }
                    } else {
                        text = getString(R.string.eltetec_offerwall_participation_complete);
                    }
                }
                // Both active actions use the offer's color; action 0 uses the gray color to show
                // that nothing is left to do.
                color = offerInfo.getColor();
                break;
            default:
                text = getString(R.string.eltetec_offerwall_participation_complete);
                color = ContextCompat.getColor(this, R.color.eltetec_offerwall_gray_04);
                break;
        }
        textView.setText(text);
        confirmButton.setCardBackgroundColor(color);
    }

    protected void applyDirectDetailTheme() {
        // Applies the offer's theme mode only when the screen was opened directly on the detail.
        if (offer != null && directDetail) OfferwallUtils.applyThemeMode(offer);
    }

    protected abstract void setupDetailViews();

    protected String getDefaultRewardText() {
        // Formats offerInfo's reward amount for the offer, so it needs a loaded detail.
        return OfferwallUtils.formatPointsWithPlus(this, offerInfo.getRewardAmount(), offer);
    }

    protected int getDefaultLayoutId() {
        return OfferwallUtils.isBarPremiumType(offer) ?
                R.layout.eltetec_detail_activity_bar_premium : R.layout.eltetec_detail_activity_default;
    }

    protected abstract int getAccentColor();

    protected void bindOfferData() {
        // Nothing is drawn until a detail has arrived.
        if (offerInfo == null) return;
        if (OfferwallUtils.hasViewInfo(offer)) {
            int themeColor = OfferwallUtils.getThemeColor(offer.getViewInfo());
            // A theme color of zero or ColorFlags.DEFAULT_COLOR leaves the detail's theme color
            // unchanged.
            if (themeColor != 0 && themeColor != ColorFlags.DEFAULT_COLOR) offerInfo.setColorValue(themeColor);
        }
        // The banner is hidden when there is no image URL, the detail is not premium, or the
        // offerwall is the bar type.
        if (TextUtils.isEmpty(offerInfo.getViewImageUrl()) ||
                !offerInfo.isPremium() ||
                OfferwallUtils.isBarType(offer)) {
            if (bannerLayout != null) bannerLayout.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
        } else {
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
                // On KB Pay and IBK the banner width is the screen width minus the 32dp
                // value from dpToPx; otherwise it is the full width.
                int width = ScreenUtils.isKbPay(this) || ScreenUtils.isIbk(this) ?
                        screenWidth - OfferwallUtils.dpToPx(this, 32f) : screenWidth;
                // The height is 1.083 times the width, cut to an int: a 1080px width gives 1169px.
                layoutParams.height = (int) (width * 1.083f);
                bannerLayout.setLayoutParams(layoutParams);
            } else {
                // Layouts without a banner wrapper size the image itself, always from the full
                // screen width.
                ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
                layoutParams.height = (int) (screenWidth * 1.083f);
                bannerImage.setLayoutParams(layoutParams);
            }
            bannerImage.setVisibility(View.VISIBLE);
            bannerImage.setImageUrl(offerInfo.getViewImageUrl(), imageLoader);
        }

        iconImage.setImageUrl(offerInfo.getIconUrl(), imageLoader);

        int offerColor = OfferwallUtils.getOfferColor(this, offerInfo.getTypeCode());

        ((GradientDrawable) typeContainer.getBackground())
                .setStroke(OfferwallUtils.dpToPx(this, 1f), offerColor);

        typeLabel.setTextColor(offerColor);
        typeLabel.setText(offerInfo.getTypeText());
        // Premium offers on the premium type use the list title as the title; all others use the
        // view title.
        if (offerInfo.isPremium() && OfferwallUtils.isPremiumType(offer)) {
            if (bannerTitle != null) bannerTitle.setText(offerInfo.getListTitle());
            titleLabel.setText(offerInfo.getListTitle());
        } else {
            if (bannerTitle != null) bannerTitle.setText(offerInfo.getTitle());
            titleLabel.setText(offerInfo.getTitle());
        }
        if (!TextUtils.isEmpty(offerInfo.getViewDescription())) {
            contentLabel.setText(offerInfo.getViewDescription());
        } else {
            // An empty view description hides the content label; it is never made visible again on a later
            // load.
            contentLabel.setVisibility(View.GONE);
        }
        if (rewardLabel != null) {
            rewardLabel.setText(getRewardText());
            if (ready) rewardLabel.setTextColor(offerInfo.getColor());
        }
        explanationLabel.setText(offerInfo.getActionPlan());
        styleConfirmText(confirmLabel);
    }

    protected abstract String getRewardText();

    protected abstract int getContentLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved bundle takes priority over the intent, so all three values survive recreation
        // together.
        if (savedInstanceState != null) {
            offer = (OfferData) savedInstanceState.getSerializable(OfferData.TAG);
            appKey = savedInstanceState.getString("ELTETEC_OFFERWALL_APP_KEY");
            directDetail = savedInstanceState.getBoolean("ELTETEC_OFFERWALL_DIRECT_DETAIL", false);
        } else if (getIntent() != null) {
            offer = (OfferData) getIntent().getSerializableExtra(OfferData.TAG);
            appKey = getIntent().getStringExtra("ELTETEC_OFFERWALL_APP_KEY");
            directDetail = getIntent().getBooleanExtra("ELTETEC_OFFERWALL_DIRECT_DETAIL", false);
        }

        // The theme is applied before setContentView so the inflated layout uses it.
        applyTheme();
        setContentView(getContentLayoutId());
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        applyDirectDetailTheme();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail reloads on every resume, including the first, so returning from an installed
        // app refreshes the button state.
        resumeLoad();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (offer != null) {
            outState.putSerializable(OfferData.TAG, offer);
        }
        // The app key and flag are always saved, even if null, so onCreate reads back exactly what
        // was held.
        outState.putString("ELTETEC_OFFERWALL_APP_KEY", appKey);
        outState.putBoolean("ELTETEC_OFFERWALL_DIRECT_DETAIL", directDetail);
    }
}
