/*
 * Offer screen with pay-type tabs, shown on a side-gap tab layout with the premium footer bar. The
 * second-pay-tab-hidden flag in the view info decides both how many tabs there are and where
 * second-pay offers go. The starting tab comes from the config's offer type.
 */
package com.eltetec.offerwall.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay-type tabs: tab 0 holds offers that are not pay type 3 or 4 and not second-pay (second-pay
 * too while tab 2 is hidden), tab 1 holds pay type 3, and tab 2 holds pay type 4 or second-pay.
 */
public class IbkOfferScreen extends BaseOfferScreen {

    public IbkOfferScreen(FragmentActivity activity, OfferData data) {
        super(activity, data);
    }

    @Override
    protected boolean shouldUseCustomColor() {
        // As a side effect, paints the footer white before declining the custom color.
        footerContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.eltetec_white));
        return false;
    }

    @Override
    protected View createContentView(Context context) {
        // Inflated with no parent, so the root's XML layout params are not applied.
        return LayoutInflater.from(context).inflate(R.layout.eltetec_tab_view_side_gap, null, false);
    }

    @Override
    protected View createFooterLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.eltetec_footer_bar_premium, null, false);
    }

    @Override
    protected ArrayList<OfferItem> getTabOffers(ArrayList<OfferItem> items, int position) {
        ArrayList<OfferItem> list = new ArrayList<>();
        // Null or empty input yields an empty list, as does any position other than 0 to 2.
        if (items != null && items.size() > 0) {
            if (position == 0) {
                // Example: a second-pay offer of pay type 1 lands here only when the third tab is
                // hidden; otherwise it goes to tab 2.
                for (int i = 0; i < items.size(); i++)
                    if (items.get(i).getPayType() != 3 && items.get(i).getPayType() != 4 && (!items.get(i).isSecondPay() || getConfig().getViewInfo().isSecondPayTabHidden()))
                        list.add(items.get(i));
            } else if (position == 1) {
                for (int i = 0; i < items.size(); i++)
                    if (items.get(i).getPayType() == 3)
                        list.add(items.get(i));
            } else if (position == 2) {
                // An offer of pay type 3 that is also second-pay appears in both tab 1 and tab 2.
                for (int i = 0; i < items.size(); i++)
                    if (items.get(i).getPayType() == 4 || items.get(i).isSecondPay())
                        list.add(items.get(i));
            }
        }
        return list;
    }

    @Override
    protected int getDefaultTabIndex() {
        // For example, offer type 4 opens tab 2 only while that tab is shown and falls back to 0
        // when it is hidden; unknown types also open tab 0.
        int offerType = getConfig().getOfferType();
        if (offerType == 1 || offerType == 2) {
            return 0;
        } else if (offerType == 3) {
            return 1;
        } else if (offerType == 4) {
            if (getConfig().getViewInfo().isSecondPayTabHidden()) {
                return 0;
            } else {
                return 2;
            }
        }
        return 0;
    }

    @Override
    protected List<Integer> getTabTitleIds() {
        List<Integer> titleIds = new ArrayList<>();
        titleIds.add(R.string.eltetec_offerwall_ibk_tab1);
        titleIds.add(R.string.eltetec_offerwall_ibk_tab2);

        // Two titles when the second-pay tab is hidden and three otherwise, matching the positions
        // getTabOffers fills.
        if (!getConfig().getViewInfo().isSecondPayTabHidden()) {
            titleIds.add(R.string.eltetec_offerwall_ibk_tab3);
        }
        return titleIds;
    }
}
