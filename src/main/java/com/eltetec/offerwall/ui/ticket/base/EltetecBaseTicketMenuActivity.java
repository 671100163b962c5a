/*
 * Builds a ticket menu of five entries that share one item layout, each with a title, an icon and
 * a click action. initViews looks up the five included views and fills the titles, the icons and
 * the screen title. initListeners then attaches the actions. The first two entries open the
 * subclass's help and history screens, and the next two open the agreement and privacy pages in
 * a web view. The last entry starts the intent from getMenuIntent.
 */
package com.eltetec.offerwall.ui.ticket.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.ui.ticket.base.common.EltetecCommonTicketActivity;

public abstract class EltetecBaseTicketMenuActivity extends EltetecCommonTicketActivity {
    /**
     * Each entry is an included layout holding eltetec_icon and eltetec_title views, which
     * setupIcons and setupTitles look up inside it.
     */
    private View menuItem1;
    private View menuItem2;
    private View menuItem3;
    private View menuItem4;
    private View menuItem5;

    /**
     * The color is read from getThemeColorOrDefault on each call rather than cached.
     */
    private void tintIcon(AppCompatImageView image) {
        int color = OfferwallUtils.getThemeColorOrDefault(offerData);
        OfferwallUtils.tintImage(image, color);
    }

    private void setupIcons() {
        AppCompatImageView icon1 = menuItem1.findViewById(R.id.eltetec_icon);
        icon1.setImageResource(R.drawable.ic_eltetec_ticket_menu1);
        tintIcon(icon1);

        AppCompatImageView icon2 = menuItem2.findViewById(R.id.eltetec_icon);
        icon2.setImageResource(R.drawable.ic_eltetec_ticket_menu2);
        tintIcon(icon2);

        // Only the first two icons are tinted; icons 3 to 5 keep their drawables' own colors.
        AppCompatImageView icon3 = menuItem3.findViewById(R.id.eltetec_icon);
        icon3.setImageResource(R.drawable.ic_eltetec_ticket_menu3);

        AppCompatImageView icon4 = menuItem4.findViewById(R.id.eltetec_icon);
        icon4.setImageResource(R.drawable.ic_eltetec_ticket_menu4);

        AppCompatImageView icon5 = menuItem5.findViewById(R.id.eltetec_icon);
        icon5.setImageResource(R.drawable.ic_eltetec_ticket_menu5);
    }

    private void setupTitles() {
        AppCompatTextView title1 = menuItem1.findViewById(R.id.eltetec_title);
        title1.setText(R.string.eltetec_offerwall_ticket_menu_category1);

        AppCompatTextView title2 = menuItem2.findViewById(R.id.eltetec_title);
        title2.setText(R.string.eltetec_offerwall_ticket_menu_category2);

        AppCompatTextView title3 = menuItem3.findViewById(R.id.eltetec_title);
        title3.setText(R.string.eltetec_offerwall_ticket_menu_category3);

        AppCompatTextView title4 = menuItem4.findViewById(R.id.eltetec_title);
        title4.setText(R.string.eltetec_offerwall_ticket_menu_category4);

        AppCompatTextView title5 = menuItem5.findViewById(R.id.eltetec_title);
        title5.setText(R.string.eltetec_offerwall_ticket_menu_category5);
    }

    protected abstract Intent createHelpIntent(Context context);

    protected abstract Intent createHistoryIntent(Context context);

    @Override
    public void initListeners() {
        super.initListeners();
        menuItem1.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = createHelpIntent(EltetecBaseTicketMenuActivity.this);
                openActivity(intent);
            }
        });

        menuItem2.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = createHistoryIntent(EltetecBaseTicketMenuActivity.this);
                openActivity(intent);
            }
        });

        menuItem3.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // When the project id equals 911626, that id forms the page path; any other
                // project id uses 910693 instead.
                String projectId = AppListStore.getInstance().getProjectId(EltetecBaseTicketMenuActivity.this);
                String url;

                if(projectId.equals("911626")) {
                    url = String.format("https://offerwall.example/etc/%s/agree.html", "911626");
                } else {
                    url = String.format("https://offerwall.example/etc/%s/agree.html", "910693");
                }
                OfferwallUtils.openWebView(EltetecBaseTicketMenuActivity.this, url);
            }
        });

        menuItem4.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // Same id selection as the agreement entry, but it opens privacy.html.
                String projectId = AppListStore.getInstance().getProjectId(EltetecBaseTicketMenuActivity.this);
                String url;

                if(projectId.equals("911626")) {
                    url = String.format("https://offerwall.example/etc/%s/privacy.html", "911626");
                } else {
                    url = String.format("https://offerwall.example/etc/%s/privacy.html", "910693");
                }
                OfferwallUtils.openWebView(EltetecBaseTicketMenuActivity.this, url);
            }
        });

        menuItem5.setOnClickListener(new ClickAction() {
            @Override
            public void onSingleClick(View v) {
                // This entry calls startActivity directly, while the other four go through
                // openActivity.
                startActivity(createContactIntent());
            }
        });
    }

    @Override
    public void initViews() {
        super.initViews();
        menuItem1 = findViewById(R.id.eltetec_include1);
        menuItem2 = findViewById(R.id.eltetec_include2);
        menuItem3 = findViewById(R.id.eltetec_include3);
        menuItem4 = findViewById(R.id.eltetec_include4);
        menuItem5 = findViewById(R.id.eltetec_include5);

        // Must run after the five lookups, since both setup methods search inside those views.
        setupTitles();
        setupIcons();
        // The screen title comes from getTicketTitle rather than from a fixed string resource.
        titleText.setText(getTicketTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.eltetec_activity_ticket_menu;
    }

    @Override
    protected boolean isMainScreen() {
        return false;
    }
}
