package com.eltetec.offerwall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The offerwall screens against the stand-in (stubs EltetecService): list, detail, contact, web
 * view, embedded view and ad points.
 */
@RunWith(RobolectricTestRunner.class)
public class EltetecScreensTest {
    private Application app;
    private OfferData session;

    @Before
    public void setUp() throws Exception {
        stubs.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // as EltetecOfferwall.init does it for the app's key
        String user = "user-" + System.nanoTime();
        AppListStore.getInstance().setSiteCode(app, "YOUR_ELTETEC_PUBKEY");
        AppListStore.getInstance().setAppName(app, user);
        session = new OfferData("YOUR_ELTETEC_PUBKEY", user);
    }

    static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertNotNull("no answer in time", value.get());
        return value.get();
    }

    /** ClickAction drops a click within 600 ms of the last one, so let the clock move first. */
    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Agrees to the consent popup that ConfirmFlow shows before the list loads. */
    static void agree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("consent popup", dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static RecyclerView offerList(View root) {
        return await(() -> {
            for (RecyclerView list : find(root, RecyclerView.class)) {
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 1280);
                if (list.getAdapter() != null && list.getAdapter().getItemCount() > 1) return list;
            }
            return null;
        });
    }

    /** E1, E2: the default skin lists the stand-in's offers, and a tap opens the offer's detail. */
    @Test
    public void listShowsOffersAndOpensDetail() {
        Intent intent = new Intent(app, EltetecDefaultActivity.class).putExtra(OfferData.TAG, session);
        Activity activity = Robolectric.buildActivity(EltetecDefaultActivity.class, intent).setup().get();
        agree();
        RecyclerView list = offerList(activity.getWindow().getDecorView());
        assertEquals(5 + 1, list.getAdapter().getItemCount());
        // the header title came from the stand-in's settings
        assertEquals("무료 충전소", ((TextView) activity.findViewById(R.id.eltetec_header_title)).getText().toString());

        View first = list.getLayoutManager().findViewByPosition(1);
        assertNotNull(first);
        click(first);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EltetecDefaultDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getStringExtra("ELTETEC_OFFERWALL_APP_KEY"));
        assertNotNull(detail.getSerializableExtra(OfferData.TAG));
    }
}
