/*
 * Binds MenuActivity's drawer and dim layouts to its fields and routes clicks on five views to its
 * clickEvent method, keeping references so unbind can undo both. The constructor looks each view
 * up in source by id, and the required lookups fail if a view is absent. unbind clears the
 * target's fields and the listeners, and it may run only once.
 */
package com.belvelor.secret;

import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MenuActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null to detect a second call.
     */
    private MenuActivity target;

    /**
     * Each clickable view is kept so unbind can remove its listener without another lookup.
     */
    private View naviLayoutView;
    private View filterLayoutView;
    private View timeTicketView;
    private View cartShopView;
    private View titleView;

    public MenuActivity_ViewBinding(final MenuActivity target, View source) {
        this.target = target;

        // Required lookups throw, naming the field in the message, when the id is missing or the
        // view has another type.
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.mDimLayout = Utils.findRequiredViewAsType(source, R.id.dimLayout, "field 'mDimLayout'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.naviLayout, "method 'clickEvent'");
        naviLayoutView = view;
        // DebouncingOnClickListener ignores clicks, across all such listeners, until the main
        // thread runs its re-enable step, so a double tap calls clickEvent once. All five views
        // share clickEvent, which tells them apart by the view passed in.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickEvent(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.filterLayout, "method 'clickEvent'");
        filterLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickEvent(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.timeTicket, "method 'clickEvent'");
        timeTicketView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickEvent(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.cartShop, "method 'clickEvent'");
        cartShopView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickEvent(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.title, "method 'clickEvent'");
        titleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.clickEvent(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        MenuActivity target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDrawerLayout = null;
        target.mDimLayout = null;

        // Dropping the listeners removes the views' references to the activity through the
        // captured target.
        naviLayoutView.setOnClickListener(null);
        naviLayoutView = null;
        filterLayoutView.setOnClickListener(null);
        filterLayoutView = null;
        timeTicketView.setOnClickListener(null);
        timeTicketView = null;
        cartShopView.setOnClickListener(null);
        cartShopView = null;
        titleView.setOnClickListener(null);
        titleView = null;
    }
}
