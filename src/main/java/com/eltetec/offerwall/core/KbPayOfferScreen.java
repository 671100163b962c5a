/*
 * Sets up BaseOfferScreen for a tabbed layout by supplying tab titles, the indicator color, a
 * shared PayInfo, and a per-tab filter over offers. Whether the activity tab is hidden, read from
 * the OfferData view info, changes both the title list and how positions map to filters, so
 * getTabTitleIds and getTabOffers must stay in step.
 */
package com.eltetec.offerwall.core;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.eltetec.offerwall.R;

import java.util.ArrayList;
import java.util.List;

public class KbPayOfferScreen extends BaseOfferScreen {

    /**
     * One PayInfo per screen, returned on every getInitialPayInfo call.
     */
    private final PayInfo payInfo = new PayInfo();

    public KbPayOfferScreen(FragmentActivity activity, OfferData offerData) {
        super(activity, offerData);
    }

    @Override
    protected ArrayList<OfferItem> getTabOffers(ArrayList<OfferItem> offers, int position) {
        // Returns a new list on each call; null or empty input, or a position outside 0 to 3,
        // gives an empty list. Position 0 takes type 3 and position 1 takes type 2; with the
        // activity tab shown, position 2 takes type 4 or activity offers and position 3 takes type
        // 1. When the tab is hidden, position 2 and position 3 both take type 1. For example, an
        // activity-flagged type 2 offer lands only on position 2 while the tab is shown, but on
        // position 1 when it is hidden.
        ArrayList<OfferItem> buffer = new ArrayList<>();
        if(offers == null || offers.size() <= 0) {
            return buffer;
        } else {
            if(position == 0) {
                for(int i = 0; i < offers.size(); i++) {
                    if(offers.get(i).getOfferType() == 3) {
                        buffer.add(offers.get(i));
                    }
                }
            } else if(position == 1) {
                for(int i = 0; i < offers.size(); i++) {
                    // Type 2 offers flagged as activity offers are excluded here while the
                    // activity tab is shown, because it collects them.
                    if(offers.get(i).getOfferType() == 2 && (!offers.get(i).isActivityOffer() || getOfferData().getViewInfo().isActivityTabHidden())) {
                        buffer.add(offers.get(i));
                    }
                }
            } else if(position == 2 || position == 3) {
                // Position 2 is the extra tab only when it is not hidden; otherwise it is the last tab
                if (!getOfferData().getViewInfo().isActivityTabHidden() && position == 2) {
                    for(int i = 0; i < offers.size(); i++) {
                        if(offers.get(i).getOfferType() == 4 || offers.get(i).isActivityOffer()) {
                            buffer.add(offers.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < offers.size(); i++) {
                        if (offers.get(i).getOfferType() == 1) {
                            buffer.add(offers.get(i));
                        }
                    }
                }
            }
        }
        return buffer;
    }

    @Override
    protected PayInfo getInitialPayInfo() {
        return payInfo;
    }

    @Override
    protected int getIndicatorColor() {
        return ContextCompat.getColor(getContext(), R.color.eltetec_offerwall_kb_point_color);
    }

    @Override
    protected List<Integer> getTabTitleIds() {
        // Gives three titles when the activity tab is hidden and four otherwise, with tab4 placed
        // third so it lines up with position 2 in getTabOffers.
        List<Integer> buffer = new ArrayList<>();
        buffer.add(R.string.eltetec_offerwall_kb_tab2);
        buffer.add(R.string.eltetec_offerwall_kb_tab3);
        if(!getOfferData().getViewInfo().isActivityTabHidden()) buffer.add(R.string.eltetec_offerwall_kb_tab4);
        buffer.add(R.string.eltetec_offerwall_kb_tab5);

        return buffer;
    }
}
