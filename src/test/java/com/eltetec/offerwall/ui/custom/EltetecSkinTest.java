/*
 * Parameterized Robolectric test that runs once per vendor page id, checking that the id chooses
 * the expected skin and detail activities. Each run starts the stub server, inits the offerwall
 * with the page id and a fresh user, turns off the terms popup, and starts the offerwall, whose
 * intent must name the skin. It then builds the skin, waits for the first offer row, taps it,
 * builds the detail screen from the resulting intent, taps its contact button and builds the
 * contact screen. Each step uses the intent recorded by the step before, so the order cannot
 * change.
 */
package com.eltetec.offerwall.ui.custom;

import static com.eltetec.offerwall.core.EltetecApiTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.ui.contact.EltetecContactActivity;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;
import com.eltetec.offerwall.ui.custom.basic_category.*;
import com.eltetec.offerwall.ui.custom.comico.*;
import com.eltetec.offerwall.ui.custom.fanplus.*;
import com.eltetec.offerwall.ui.custom.hana.*;
import com.eltetec.offerwall.ui.custom.ibk.*;
import com.eltetec.offerwall.ui.custom.kbpay.*;
import com.eltetec.offerwall.ui.custom.lezhin.*;
import com.eltetec.offerwall.ui.custom.lpoint.*;
import com.eltetec.offerwall.ui.custom.thessen.*;
import com.eltetec.offerwall.ui.custom.wezuro.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** E5: each vendor page id opens its skin with the stand-in's offers, a tap on an offer opens the skin's detail
 * screen, and its contact button the contact screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EltetecSkinTest {
    /**
     * Page id passed to init; it also names the run.
     */
    private final String pageId;
    private final Class<? extends Activity> skin;
    /**
     * Activity a tapped offer must open; three vendors use the default detail screen.
     */
    private final Class<? extends Activity> detail;

    public EltetecSkinTest(String pageId, Class<? extends Activity> skin, Class<? extends Activity> detail) {
        this.pageId = pageId;
        this.skin = skin;
        this.detail = detail;
    }

    /**
     * {0} labels each run with its page id.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> pages() {
        return Arrays.asList(new Object[][]{
                {"911151", EltetecCategoryActivity.class, EltetecCategoryDetailActivity.class},
                {"911232", EltetecComicoActivity.class, EltetecComicoDetailActivity.class},
                {"910676", EltetecFanPlusActivity.class, EltetecDefaultDetailActivity.class},
                {"910889", EltetecHanaActivity.class, EltetecHanaDetailActivity.class},
                {"911585", EltetecIBKActivity.class, EltetecIBKDetailActivity.class},
                {"911566", EltetecKbPayActivity.class, EltetecDefaultDetailActivity.class},
                {"910620", EltetecLezhinActivity.class, EltetecLezhinDetailActivity.class},
                {"911088", EltetecLpointActivity.class, EltetecLpointDetailActivity.class},
                {"911506", EltetecTheSsenActivity.class, EltetecTheSsenDetailActivity.class},
                {"911715", EltetecWezuroActivity.class, EltetecDefaultDetailActivity.class}});
    }

    /** The first offer row shown in a list of the skin's tabs (not the pager's own list of pages). */
    private static View offerRow(View view, boolean inList) {
        // A row must be inside an offer list, clickable, contain a title view and be shown; the
        // first one found depth-first is returned.
        if (inList && view.hasOnClickListeners() && view.findViewById(R.id.eltetec_title) != null && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            // The flag turns on at a RecyclerView that is not directly inside a ViewPager2, so the
            // pager's own page list is skipped; once on, it stays on for all descendants.
            boolean list = inList || view instanceof RecyclerView && !(view.getParent() instanceof ViewPager2);
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = offerRow(((ViewGroup) view).getChildAt(i), list);
                if (row != null) return row;
            }
        }
        // null lets await keep polling until a row is laid out.
        return null;
    }

    @Test
    public void skinListsOffersAndOpensDetail() throws Exception {
        stubs.StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        EltetecOfferwall.getInstance().init(app, pageId, "user-" + System.nanoTime());
        // Without the terms popup, the list loads without a consent dialog to answer.
        EltetecOfferwall.getInstance().setDisableTermsPopup(true);
        EltetecOfferwall.getInstance().startEltetecOfferwallActivity(app);
        // The offerwall was started from the application, so its intent is read from the
        // application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(skin.getName(), started.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(skin, started).setup().get();
        View row = await(() -> offerRow(list.getWindow().getDecorView(), false));
        assertTrue(((TextView) row.findViewById(R.id.eltetec_title)).getText().length() > 0);
        // a tap on the row opens this skin's detail screen with the offer
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row.performClick();
        ShadowLooper.idleMainLooper();
        Intent tapped = shadowOf(list).getNextStartedActivity();
        assertEquals(detail.getName(), tapped.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(detail, tapped).setup().get();
        TextView title = screen.findViewById(R.id.eltetec_title);
        assertTrue(await(() -> title.getText().length() > 0 ? title : null).isShown());
        // and the detail's contact button opens the contact screen in this vendor's layout and header
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The clock was moved again for the same reason before this click.
        screen.findViewById(R.id.eltetec_contact).performClick();
        Activity contact = Robolectric.buildActivity(EltetecContactActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(contact.findViewById(R.id.eltetec_header_title).isShown());
    }
}
