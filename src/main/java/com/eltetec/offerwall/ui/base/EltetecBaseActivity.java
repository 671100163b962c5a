/*
 * Hosts an offer list screen: onCreate restores the OfferData from saved state or the launching
 * intent, and init then applies the night mode, builds the header and attaches the view from the
 * subclass's handler. The subclass supplies the header view, title, color, layout and handler
 * through abstract hooks. When the handler reports a load, refreshHeader shows the header and
 * redraws its title and color. Each resume after the first asks the handler to reload offers, and
 * onDestroy clears the handler state only for single-step offers.
 */
package com.eltetec.offerwall.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.BaseOfferScreen;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.ScreenUtils;
import com.eltetec.offerwall.ui.common.impl.EltetecCloseImpl;

public abstract class EltetecBaseActivity extends AppCompatActivity {

    /**
     * Null until onCreate reads it, and init finishes the activity when it stays null, so the
     * other helpers assume it is set.
     */
    protected OfferData offer;

    private LinearLayoutCompat container;
    private LinearLayoutCompat header;
    private RelativeLayout headerContainer;
    private AppCompatTextView titleView;
    private AppCompatImageView titleImage;
    private AppCompatImageButton backButton;
    /**
     * Created by createOfferHandler in attachHandlerView; stays null if init ends early, which is
     * why onResume and onDestroy check it.
     */
    private OfferwallBaseView handler;
    /**
     * False until the first onResume, so the resume that directly follows onCreate skips the
     * reload.
     */
    private boolean resumed;


    /**
     * The header layout must already be in the content view, since getLayoutId's layout supplies
     * the eltetec_header parent.
     */
    private void addHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        header.addView(createHeaderView(inflater));
    }

    private void attachHandlerView() {
        handler = createOfferHandler();
        // The handler calls refreshHeader after each load, so the header title and color follow
        // the latest offer data.
        handler.setLoadCallback(this::refreshHeader);
        View view = handler.createView(new EltetecCloseImpl() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onAction() {
            }

            @Override
            public void onPermissionDenied() {
                finish();
            }
        });
        // A handler that returns no view leaves nothing to show, so the activity shows the
        // not-found toast and closes.
        if (view != null) {
            view.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
            container.addView(view);
        } else {
            finishWithFailure();
        }
    }

    private void setupBackButton() {
        // When the subclass hides the back button, no listener is set, so taps on that view do
        // nothing here.
        if (shouldShowBackButton()) {
            backButton.setOnClickListener(new ClickAction() {
                @Override
                public void onViewClick(View view) {
                    finish();
                }
            });
        }
    }

    private void bindViews() {
        container = findViewById(R.id.eltetec_container);
        header = findViewById(R.id.eltetec_header);
        // Must run before the lookups below, because the header container, title, image title and
        // back button ids live inside the inflated header view.
        addHeaderView();
        headerContainer = findViewById(R.id.eltetec_header_container);
        titleView = findViewById(R.id.eltetec_header_title);
        titleImage = findViewById(R.id.eltetec_header_image_title);
        backButton = findViewById(R.id.eltetec_back);
        applyTitleGravity();
        // Subclass hook runs last, when every view field is bound.
        setupViews();
    }

    private void init() {
        // A missing offer, from an empty intent or bundle, shows the not-found toast and ends the
        // screen before any view is touched.
        if (offer == null) {
            finishWithFailure();
            return;
        }
        // Night mode is set before views are bound and the handler view is built, so they are
        // created under the chosen mode.
        applyOfferTheme();
        bindViews();
        attachHandlerView();
        setupBackButton();
    }

    private void applyHeaderColor() {
        // A nonzero subclass color always wins; zero means no override and falls through to the
        // offer-based color.
        if (getHeaderColor() != 0) {
            headerContainer.setBackgroundColor(getHeaderColor());
            return;
        }
        // Non-standard (bar premium) themes and a zero theme colour keep the layout's own header
        // background.
        if (!isStandardTheme()) return;
        if (OfferwallUtils.getThemeColorOrZero(offer) == 0) return;
        headerContainer.setBackgroundColor(OfferwallUtils.getThemeColor(offer.getViewInfo()));
    }

    private void applyTitleGravity() {
        if (OfferwallUtils.isTitleAlignedStart(offer)) {
            titleView.setGravity(Gravity.START);
        }
    }

    private void updateHeaderTitle() {
        // The image title exists only in some header layouts; without it the text title is always
        // used.
        if (titleImage != null) {
            // A nonzero value is used as a drawable resource, replacing the text title with an
            // image; zero restores the text title.
            int titleImageRes = OfferwallUtils.getTitleImageRes(offer);
            if (titleImageRes != 0) {
                titleView.setVisibility(View.GONE);
                titleImage.setVisibility(View.VISIBLE);
                titleImage.setImageResource(titleImageRes);
                return;
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleImage.setVisibility(View.GONE);
            }
        }
        // The subclass title takes priority; the offer's own view title is the fallback, and if
        // both are empty the text is left as it was.
        if (!TextUtils.isEmpty(getHeaderTitle())) {
            titleView.setText(getHeaderTitle());
        } else if (OfferwallUtils.hasViewInfo(offer) && !TextUtils.isEmpty(offer.getViewInfo().getTitle())) {
            titleView.setText(offer.getViewInfo().getTitle());
        }
    }

    private void finishWithFailure() {
        OfferwallUtils.showNotFoundToast(this);
        finish();
    }

    private boolean isSingleStep() {
        // True when the offer has view info with a step count of 0 or 1; a count of 2 or more
        // returns false.
        return OfferwallUtils.hasViewInfo(offer) && offer.getViewInfo().getMaxCount() <= 1;
    }

    private void refreshHeader() {
        // The header container starts hidden in some layouts and is shown once the first load
        // completes.
        if (headerContainer.getVisibility() == View.GONE) {
            headerContainer.setVisibility(View.VISIBLE);
        }
        updateHeaderTitle();
        applyHeaderColor();
    }

    private void applyOfferTheme() {
        OfferwallUtils.applyNightModeByType(this, offer);
    }

    protected View inflateDefaultHeader(LayoutInflater inflater) {
        // The premium header is used only for the bar premium type and never on Wezuro,
        // which gets the default header.
        int layoutId = OfferwallUtils.isBarPremiumType(offer) && !ScreenUtils.isWezuro(this) ?
                R.layout.eltetec_header_bar_premium : R.layout.eltetec_header_default;
        return inflater.inflate(layoutId, null, false);
    }

    protected abstract View createHeaderView(LayoutInflater inflater);

    protected abstract void setupViews();

    protected int getDefaultHeaderHeight() {
        return 0;
    }

    protected OfferwallBaseView createDefaultHandler() {
        return new BaseOfferScreen(this, offer);
    }

    protected abstract int getHeaderColor();

    protected int getDefaultLayoutId() {
        return R.layout.eltetec_activity_default;
    }

    protected abstract String getHeaderTitle();

    protected abstract OfferwallBaseView createOfferHandler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved bundle takes priority over the intent, so a recreated activity keeps the
            // offer it was showing.
            offer = (OfferData) savedInstanceState.getSerializable(OfferData.TAG);
        } else if (getIntent() != null) {
            offer = (OfferData) getIntent().getSerializableExtra(OfferData.TAG);
        }
        setContentView(getLayoutId());
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handler state is cleared only for single-step offers; multi-step offers keep it after
        // the screen closes.
        if (handler != null && isSingleStep()) {
            handler.clearState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate; only later ones reload the offers.
        if (resumed) {
            if (handler != null) handler.loadOffers();
        } else {
            resumed = true;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads, so recreation restores the same offer.
        if (offer != null) outState.putSerializable(OfferData.TAG, offer);
    }

    protected abstract boolean shouldShowBackButton();

    protected boolean isHeaderEnabled() {
        return true;
    }

    protected boolean isStandardTheme() {
        return !OfferwallUtils.isBarPremiumType(offer);
    }

    protected abstract int getLayoutId();
}
