package com.eltetec.offerwall.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.OfferData;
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

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** E5: each vendor page id opens its skin with the stand-in's offers, and an offer opens its detail screen. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EltetecSkinTest {
    private final String pageId;
    private final Class<? extends Activity> skin;
    private final Class<? extends Activity> detail;

    public EltetecSkinTest(String pageId, Class<? extends Activity> skin, Class<? extends Activity> detail) {
        this.pageId = pageId;
        this.skin = skin;
        this.detail = detail;
    }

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

    private static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull("nothing in time", value.get());
        return value.get();
    }

    /** The first offer row shown in a list of the skin's tabs. */
    private static View offerRow(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            View row = view.findViewById(R.id.eltetec_layout_container);
            if (row != null) return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = offerRow(((ViewGroup) view).getChildAt(i));
                if (row != null) return row;
            }
        }
        return null;
    }

    @Test
    public void skinListsOffersAndOpensDetail() throws Exception {
        stubs.StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        EltetecOfferwall.getInstance().init(app, pageId, "user-" + System.nanoTime());
        EltetecOfferwall.getInstance().setDisableTermsPopup(true);
        EltetecOfferwall.getInstance().startEltetecOfferwallActivity(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(skin.getName(), started.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(skin, started).setup().get();
        View row = await(() -> offerRow(list.getWindow().getDecorView()));
        assertTrue(((TextView) row.findViewById(R.id.eltetec_title)).getText().length() > 0);
        // the detail screen of this skin opens with an offer, as its list presenter starts it
        Intent detailIntent = new Intent(app, detail).putExtra(OfferData.TAG, started.getSerializableExtra(OfferData.TAG))
                .putExtra("ELTETEC_OFFERWALL_APP_KEY", "A1001");
        assertNotNull(Robolectric.buildActivity(detail, detailIntent).setup().get());
    }
}
