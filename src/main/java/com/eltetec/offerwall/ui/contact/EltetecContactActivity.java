/*
 * Hosts a customer-contact screen whose pages are either a contact fragment alone or a contact and
 * history pair in a ViewPager2 with tabs. Launch extras, or saved state after recreation, supply
 * the OfferData, the title, a SupportType ordinal and several flags. Missing OfferData shows a
 * not-found toast and closes the screen. Views are looked up and the header is inflated before
 * pages are built, either at once or, when requestSet is on, after an OfferwallViewModel request
 * reports success or error. Header layout, content layout and tab colors vary with the ScreenUtils
 * checks, and back can return an OK result instead of the default behaviour.
 */
package com.eltetec.offerwall.ui.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.ContactFragment;
import com.eltetec.offerwall.core.DialogHost;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.HistoryFragment;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferError;
import com.eltetec.offerwall.core.OfferPagerAdapter;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.OfferwallViewModel;
import com.eltetec.offerwall.core.ScreenUtils;
import com.eltetec.offerwall.core.SupportType;

import java.util.ArrayList;
import java.util.Objects;

public class EltetecContactActivity extends AppCompatActivity implements DialogHost {

    private OfferData contactData;
    private String title;
    /**
     * Held as a SupportType ordinal; it defaults to non when the intent lacks the extra and is
     * indexed into SupportType.values() when pages are built.
     */
    private int contactType = SupportType.non.ordinal();
    /**
     * When set, leaving the screen returns RESULT_OK with a true extra instead of the default back
     * behaviour.
     */
    private boolean ticketCouponBox;
    /**
     * When set, pages wait for the view model's response instead of being built in init.
     */
    private boolean requestSet;
    private boolean directContact = false;
    private ViewPager2 pager;
    private TabLayout tabLayout;
    private View tabLine;
    private AppCompatImageButton backButton;
    private LinearLayoutCompat headerInclude;
    private Dialog dialog;
    /**
     * Created only on the requestSet path, so it stays null otherwise.
     */
    private OfferwallViewModel viewModel;

    /**
     * Position 0 is the contact page and 1 the history page, matching the order in which
     * setupFragments adds them; other positions get no title.
     */
    private static void setTabTitle(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText(R.string.eltetec_offerwall_contact_title);
                break;
            case 1:
                tab.setText(R.string.eltetec_offerwall_history);
                break;
        }
    }

    /**
     * The error value is ignored: a failed request still builds the pages, so the screen shows its
     * contact page either way.
     */
    private void onSetError(OfferError offerError) {
        setupFragments();
    }

    /**
     * The result value is ignored; any success notification rebuilds the pages.
     */
    private void onSetSuccess(Boolean result) {
        setupFragments();
    }

    /**
     * Returns true so a long-press on a tab is consumed and triggers nothing further.
     */
    private static boolean consumeLongClick(View v) {
        return true;
    }

    /**
     * Picks one header layout by the first ScreenUtils check that matches, in this order, and
     * appends it to headerInclude, which must already be found.
     */
    private void initHeader() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (ScreenUtils.usesSimpleHeader(this)) {
            headerInclude.addView(layoutInflater.inflate(R.layout.eltetec_header_thessen, null, false));
        } else if (ScreenUtils.isMembershipApp(this) || ScreenUtils.isRewardApp(this) || ScreenUtils.isCardApp(this) || ScreenUtils.isPaymentApp(this)) {
            headerInclude.addView(layoutInflater.inflate(R.layout.eltetec_header_lpoint, null, false));
        } else if (ScreenUtils.isBankApp(this)) {
            headerInclude.addView(layoutInflater.inflate(R.layout.eltetec_header_ibk, null, false));
        } else {
            headerInclude.addView(layoutInflater.inflate(R.layout.eltetec_header_bar_premium, null, false));
        }
    }

    /**
     * Driven by the view model's loading stream: true shows the dialog and false dismisses it.
     */
    private void setLoading(Boolean current) {
        if (current) {
            OfferwallUtils.showSafely(dialog);
        } else {
            OfferwallUtils.dismissSafely(dialog);
        }
    }

    private void initBackButton() {
        backButton.setOnClickListener(new ClickAction() {
            @Override
            public void onViewClick(View v) {
                close();
            }
        });
    }

    /**
     * Used when only the contact page exists: the tab strip is hidden but the underline stays
     * visible. The underline is colored only when getThemeColorOrZero returns nonzero, using either a
     * fixed color resource or the value derived from the view info.
     */
    private void showSingleTab() {
        tabLayout.setVisibility(View.GONE);
        if (tabLine != null) {
            tabLine.setVisibility(View.VISIBLE);
        }
        final int themeColorOrZero = OfferwallUtils.getThemeColorOrZero(contactData);
        if (themeColorOrZero != 0) {
            int themeColor = OfferwallUtils.getThemeColor(contactData.getViewInfo());
            if (ScreenUtils.usesFixedTabColor(this)) {
                int selectedIndicatorColor = ContextCompat.getColor(this, R.color.eltetec_offerwall_wezuro_text_color);
                tabLine.setBackgroundColor(selectedIndicatorColor);
            } else {
                tabLine.setBackgroundColor(themeColor);
            }
        }
    }

    /**
     * Must run before initHeaderBar, which adds the inflated header into headerInclude.
     */
    private void findViews() {
        pager = findViewById(R.id.eltetec_pager);
        tabLayout = findViewById(R.id.eltetec_tab);
        tabLine = findViewById(R.id.eltetec_tab_line);
        headerInclude = findViewById(R.id.eltetec_header_include);
    }

    private void showErrorAndFinish() {
        OfferwallUtils.showNotFoundToast(this);
        finish();
    }

    /**
     * Each call creates a fresh list and adapter and sets them on the pager, so repeated calls
     * from the view model observers replace earlier pages instead of adding to them. contactType
     * must be a valid SupportType ordinal, or indexing values() throws. For example, with the
     * default non ordinal the default branch builds both pages.
     */
    private void setupFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        OfferPagerAdapter offerPagerAdapter = new OfferPagerAdapter(this, fragments);
        pager.setAdapter(offerPagerAdapter);
        SupportType type = SupportType.values()[contactType];
        switch (type) {
            case contact:
                fragments.add(ContactFragment.newInstance(contactData));
                showSingleTab();
                break;
            default:
                fragments.add(ContactFragment.newInstance(contactData));
                fragments.add(HistoryFragment.newInstance(contactData, contactType));
                // Tab labels come from setTabTitle according to position.
                new TabLayoutMediator(tabLayout, pager, (tab, position) -> setTabTitle(tab, position)).attach();
                pager.setCurrentItem(0);
                // With only two pages, an offscreen limit of 1 keeps the neighbouring page alive
                // as well.
                pager.setOffscreenPageLimit(1);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        pager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // Nothing is recolored when getThemeColorOrZero is zero. Otherwise the tabs get a
                // fixed color, keep the layout's own colors for card apps, or use the derived
                // theme color with gray unselected text, where bank apps use a different gray.
                final int themeColorOrZero = OfferwallUtils.getThemeColorOrZero(contactData);
                if (themeColorOrZero != 0) {
                    int selectedIndicatorColor;
                    if (ScreenUtils.usesFixedTabColor(this)) {
                        selectedIndicatorColor = ContextCompat.getColor(this, R.color.eltetec_offerwall_wezuro_text_color);
                        tabLayout.setSelectedTabIndicatorColor(selectedIndicatorColor);
                        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.eltetec_offerwall_gray_06), selectedIndicatorColor);
                        tabLine.setBackgroundColor(selectedIndicatorColor);
                    } else if (ScreenUtils.isCardApp(this)) {
                        // tab colors are left as the layout defines them
                    } else {
                        int themeColor = OfferwallUtils.getThemeColor(contactData.getViewInfo());
                        tabLayout.setSelectedTabIndicatorColor(themeColor);
                        if (ScreenUtils.isBankApp(this)) {
                            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.eltetec_offerwall_gray_04), themeColor);
                        } else {
                            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.eltetec_offerwall_gray_06), themeColor);
                        }
                        tabLine.setBackgroundColor(themeColor);
                    }
                }
                tabLine.setVisibility(View.VISIBLE);
                // Runs after the tabs are set up, since it iterates over the current tab count.
                setTabLongClickListeners();
                break;
        }
    }

    /**
     * A set success and an error both rebuild the pages, while the loading stream toggles the
     * progress dialog.
     */
    private void observeData() {
        viewModel.getSetSuccess().observe(this, result -> onSetSuccess(result));
        viewModel.getError().observe(this, offerError -> onSetError(offerError));
        viewModel.getLoading().observe(this, loading -> setLoading(loading));
    }

    /**
     * Each tab that exists gets a long-click listener that consumes the press; an exception for
     * one tab is swallowed so the remaining tabs still get theirs.
     */
    private void setTabLongClickListeners() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (tabLayout.getTabAt(i) != null) {
                try {
                    Objects.requireNonNull(tabLayout.getTabAt(i)).view.setOnLongClickListener(v -> consumeLongClick(v));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Order matters: findViews supplies headerInclude to initHeaderBar, and initHeaderBar assigns
     * the backButton that initBackButton uses.
     */
    private void init() {
        if (contactData == null) {
            showErrorAndFinish();
        } else {
            findViews();

            initHeaderBar();
            initBackButton();

            if (requestSet) {
                // On this path setupFragments runs only from the observers, once the request
                // reports success or error.
                viewModel = new OfferwallViewModel(this);
                viewModel.requestSet(this, contactData);
                observeData();
            } else {
                setupFragments();
            }

        }
    }

    /**
     * The title, container and back views are looked up after initHeader, so views inside the
     * inflated header can be found.
     */
    private void initHeaderBar() {
        initHeader();

        AppCompatTextView headerTitle = findViewById(R.id.eltetec_header_title);
        RelativeLayout headerLayout = findViewById(R.id.eltetec_header_container);
        headerLayout.setVisibility(View.VISIBLE);
        headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.eltetec_white));
        backButton = findViewById(R.id.eltetec_back);

        // A null or empty title falls back to the customer service string.
        headerTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.eltetec_offerwall_customer_service) : title);
        // When isTitleAlignedStart holds, the title aligns to the start edge; otherwise the layout's
        // gravity stays.
        if (OfferwallUtils.isTitleAlignedStart(contactData)) {
            headerTitle.setGravity(Gravity.START);
        }
    }

    /**
     * Created lazily on the first request and reused afterwards; setLoading works on the same
     * field.
     */
    @Override
    public Dialog getDialog() {
        if (dialog == null) {
            dialog = DialogUtils.createProgressDialog(this);
        }
        return dialog;
    }

    /**
     * Routes through onBackPressed, so the back button and callers of close share the
     * ticketCouponBox result handling.
     */
    @Override
    public void close() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Finishes with RESULT_OK and the coupon box extra set to true, so the caller can tell
        // that the screen was left this way.
        if (ticketCouponBox) {
            Intent result = new Intent();
            result.putExtra("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX", true);
            setResult(Activity.RESULT_OK, result);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent. On this path missing keys read as 0 or false, so
        // contactType falls back to ordinal 0 instead of the field default.
        if (savedInstanceState != null) {
            contactData = (OfferData) savedInstanceState.getSerializable(OfferData.TAG);
            title = savedInstanceState.getString("ELTETEC_OFFERWALL_CONTACT_TITLE");
            contactType = savedInstanceState.getInt("ELTETEC_OFFERWALL_CONTACT_TYPE");
            ticketCouponBox = savedInstanceState.getBoolean("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX");
            requestSet = savedInstanceState.getBoolean("ELTETEC_OFFERWALL_CONTACT_REQ_SET");
            directContact = savedInstanceState.getBoolean("ELTETEC_OFFERWALL_DIRECT_CONTACT");
        } else if (getIntent() != null) {
            contactData = (OfferData) getIntent().getSerializableExtra(OfferData.TAG);
            title = getIntent().getStringExtra("ELTETEC_OFFERWALL_CONTACT_TITLE");
            contactType = getIntent().getIntExtra("ELTETEC_OFFERWALL_CONTACT_TYPE", contactType);
            ticketCouponBox = getIntent().getBooleanExtra("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX", false);
            requestSet = getIntent().getBooleanExtra("ELTETEC_OFFERWALL_CONTACT_REQ_SET", false);
            directContact = getIntent().getBooleanExtra("ELTETEC_OFFERWALL_DIRECT_CONTACT", false);
        }
        // For direct contact, theme mode 1 passes MODE_NIGHT_NO and mode 2 passes MODE_NIGHT_YES
        // to the delegate before content is set; any other value leaves the delegate untouched.
        if (directContact) {
            switch (contactData.getViewInfo().getDarkMode()) {
                case 1:
                    getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    break;
                case 2:
                    getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    break;
            }
        }
        // Card apps get their own layout, then bank apps, and everything else gets the default;
        // the card check wins if both match.
        setContentView(ScreenUtils.isCardApp(this) ?
                R.layout.eltetec_activity_contact_kb : ScreenUtils.isBankApp(this) ? R.layout.eltetec_activity_contact_ibk : R.layout.eltetec_activity_contact);
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // contactData is skipped when null, so a later restore reaches the not-found path in init.
        if (contactData != null) {
            outState.putSerializable(OfferData.TAG, contactData);
        }
        outState.putString("ELTETEC_OFFERWALL_CONTACT_TITLE", title);
        outState.putBoolean("ELTETEC_OFFERWALL_DIRECT_CONTACT", directContact);
        outState.putInt("ELTETEC_OFFERWALL_CONTACT_TYPE", contactType);
        outState.putBoolean("ELTETEC_OFFERWALL_KT_TICKET_COUPON_BOX", ticketCouponBox);
        outState.putBoolean("ELTETEC_OFFERWALL_CONTACT_REQ_SET", requestSet);
    }
}
