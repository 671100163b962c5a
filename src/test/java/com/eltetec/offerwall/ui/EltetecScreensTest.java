package com.eltetec.offerwall.ui;

import static com.eltetec.offerwall.core.EltetecApiTest.await;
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
import com.eltetec.offerwall.core.AdPointLoader;
import com.eltetec.offerwall.core.BaseOfferScreen;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferwallUtils;
import com.eltetec.offerwall.core.OfferwallViewModel;
import com.eltetec.offerwall.core.SimpleOfferFragment;
import com.eltetec.offerwall.ui.common.impl.EltetecCloseImpl;
import com.eltetec.offerwall.ui.common.web.EltetecWebViewActivity;
import com.eltetec.offerwall.ui.contact.EltetecContactActivity;
import com.eltetec.offerwall.util.point.model.EltetecAdPointInfo;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
                if (list.getParent() instanceof androidx.viewpager2.widget.ViewPager2) continue;
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 1280);
                if (list.getAdapter() != null && list.getAdapter().getItemCount() > 1) return list;
            }
            return null;
        });
    }

    /** What the stand-in counted for this user's CPC item: impressions and clicks. */
    private String cpcCount(String id) {
        try (java.io.InputStream in = new java.net.URL("https://sdkapi.offerwall.example/new/cpc/count.pin?id=" + id
                + "&pubkey=" + session.getPubkey() + "&usrkey=" + session.getUsrkey()).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * E1, E2: the default skin lists the stand-in's offers and its CPC item (a picture of it goes to
     * target/screens/eltetec-list.png); the CPC item scrolled into view sends its impression, a tap
     * on it opens its link and removes it, and a tap on an offer opens the offer's detail.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listShowsOffersAndOpensDetail() throws Exception {
        Intent intent = new Intent(app, EltetecDefaultActivity.class).putExtra(OfferData.TAG, session);
        Activity activity = Robolectric.buildActivity(EltetecDefaultActivity.class, intent).setup().get();
        agree();
        RecyclerView list = offerList(activity.getWindow().getDecorView());
        // header, five offers, one CPC item (the stand-in's completed one is dropped)
        assertEquals(1 + 5 + 1, list.getAdapter().getItemCount());
        // the header title came from the stand-in's settings
        assertEquals("무료 충전소", ((TextView) activity.findViewById(R.id.eltetec_header_title)).getText().toString());
        ShadowLooper.idleMainLooper();
        stubs.AppHost.screenshot(activity.getWindow().getDecorView(), "eltetec-list");

        // the CPC item scrolled into view sends its impression; a tap opens its link and removes it
        list.smoothScrollToPosition(6);
        await(() -> cpcCount("C2001").contains("\"imp\":1") ? list : null);
        click(list.getLayoutManager().findViewByPosition(6));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://offerwall.example/cpc/C2001.html"));
        assertEquals(1 + 5, list.getAdapter().getItemCount());

        View first = list.getLayoutManager().findViewByPosition(1);
        assertNotNull(first);
        click(first);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EltetecDefaultDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getStringExtra("ELTETEC_OFFERWALL_APP_KEY"));
        assertNotNull(detail.getSerializableExtra(OfferData.TAG));
    }

    /**
     * E2: from the list an offer's detail opens; taking part (attp) opens the landing URL, back on the
     * detail the completion (comp) is credited, and back on the list the success is reported (suc).
     */
    @Test
    public void participateCompleteAndReport() {
        Intent intent = new Intent(app, EltetecDefaultActivity.class).putExtra(OfferData.TAG, session);
        ActivityController<EltetecDefaultActivity> list = Robolectric.buildActivity(EltetecDefaultActivity.class, intent).setup();
        agree();
        RecyclerView rows = offerList(list.get().getWindow().getDecorView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (find(row, TextView.class).stream().anyMatch(t -> t.getText().toString().startsWith("적금 알리미"))) click(row);
        }
        Intent detailIntent = shadowOf(list.get()).getNextStartedActivity();
        assertEquals("A1003", detailIntent.getStringExtra("ELTETEC_OFFERWALL_APP_KEY"));
        list.pause();

        ActivityController<EltetecDefaultDetailActivity> detail = Robolectric.buildActivity(EltetecDefaultDetailActivity.class, detailIntent).setup();
        TextView confirm = detail.get().findViewById(R.id.eltetec_confirm_text);
        await(() -> confirm.getText().length() > 0 ? confirm : null);
        assertEquals("적금 알리미", ((TextView) detail.get().findViewById(R.id.eltetec_title)).getText().toString());
        click(detail.get().findViewById(R.id.eltetec_confirm));
        Intent landing = await(() -> shadowOf(detail.get()).peekNextStartedActivity());
        assertEquals("https://offerwall.example/landing/A1003?id=com.example.savings", landing.getDataString());

        // back from the landing page the detail reloads: taken part, so the button now completes
        detail.pause().resume();
        String complete = app.getString(R.string.eltetec_offerwall_participation_complete);
        await(() -> complete.equals(confirm.getText().toString()) ? confirm : null);
        click(detail.get().findViewById(R.id.eltetec_confirm));
        assertEquals("500포인트 적립되었습니다.", await(ShadowToast::getTextOfLatestToast));

        detail.pause().stop().destroy();
        list.resume();
        await(() -> AppListStore.getInstance().getCurrentKey(app).isEmpty() ? app : null);
    }

    /** E3: the history tab lists the completed offer; an empty required field is refused; a filled inquiry is sent. */
    @Test
    public void contactSendsInquiryAndListsHistory() {
        OfferwallViewModel offers = new OfferwallViewModel(app);
        offers.requestAttp(app, session, "A1005");
        await(offers.getAttpResult()::getValue);
        offers.requestComp(app, session, "A1005");
        await(offers.getCompResult()::getValue);

        // opened from a detail screen: contact and history tabs
        Intent intent = new Intent(app, EltetecContactActivity.class).putExtra(OfferData.TAG, session);
        Activity activity = Robolectric.buildActivity(EltetecContactActivity.class, intent).setup().get();
        RecyclerView history = await(() -> {
            RecyclerView list = activity.findViewById(R.id.eltetec_recycler);
            return list != null && list.getAdapter() != null ? list : null;
        });
        assertEquals(1, history.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = history.getAdapter().createViewHolder(history, history.getAdapter().getItemViewType(0));
        history.getAdapter().bindViewHolder(row, 0);
        assertTrue(find(row.itemView, TextView.class).stream().anyMatch(t -> "포토 커뮤니티".contentEquals(t.getText())));

        View form = activity.findViewById(R.id.eltetec_contact_reg);
        // the type is picked from the contact dialog's list
        click(activity.findViewById(R.id.eltetec_layout_contact_type));
        android.widget.ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.eltetec_list);
        shadowOf(types).performItemClick(1);
        assertEquals(app.getString(R.string.eltetec_offerwall_contact_type3), ((TextView) activity.findViewById(R.id.eltetec_text_contact_type)).getText().toString());
        ((TextView) activity.findViewById(R.id.eltetec_edit_contact_name)).setText("홍길동");
        click(form);
        assertEquals(app.getString(R.string.eltetec_please_insert_phone), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.eltetec_edit_contact_phone)).setText("01012345678");
        ((TextView) activity.findViewById(R.id.eltetec_edit_contact_email)).setText("hong@example.com");
        ((TextView) activity.findViewById(R.id.eltetec_edit_contact_content)).setText("적립이 안 됐어요");
        ((android.widget.CheckBox) activity.findViewById(R.id.eltetec_check_contact_term)).setChecked(true);
        click(form);
        String sent = app.getString(R.string.eltetec_offerwall_contact_complete);
        await(() -> sent.equals(ShadowToast.getTextOfLatestToast()) ? sent : null);
        assertTrue(activity.isFinishing());
    }

    /** E4: the web view screen loads the URL it is given. */
    @Test
    public void webViewOpensUrl() {
        Activity caller = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        OfferwallUtils.openWebView(caller, "https://offerwall.example/etc/help.html");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(EltetecWebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = activity.findViewById(R.id.eltetec_webview);
        assertEquals("https://offerwall.example/etc/help.html", shadowOf(web).getLastLoadedUrl());
    }

    /** SimpleOfferFragment, shown by a host app in its own activity, opens its view. */
    @Test
    public void simpleOfferFragmentOpens() {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        SimpleOfferFragment fragment = SimpleOfferFragment.newInstance(session, new ArrayList<>(), null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals(1, ((ViewGroup) fragment.requireView().findViewById(R.id.eltetec_layout_container)).getChildCount());
    }

    /** E7: the embedded view lists the offers, refreshes, and after destroy ignores further loads. */
    @Test
    public void embeddedViewRefreshesAndIsDestroyed() {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.setTheme(R.style.EltetecAppTheme);
        int[] closed = {0};
        BaseOfferScreen view = new BaseOfferScreen(host, session);
        View root = view.createView(new EltetecCloseImpl() {
            @Override public void onClose() { closed[0]++; }
            @Override public void onAction() { }
            @Override public void onPermissionDenied() { closed[0]++; }
        });
        host.setContentView(root);
        agree();
        assertEquals(7, offerList(root).getAdapter().getItemCount());
        view.refresh();
        assertEquals(7, offerList(root).getAdapter().getItemCount());
        view.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(0, find(root, androidx.viewpager2.widget.ViewPager2.class).get(0).getAdapter().getItemCount());
        assertEquals(0, closed[0]);
    }

    /** E8: ad points come back through EltetecAdPointImpl. */
    @Test
    public void adPointsReturn() {
        EltetecAdPointInfo[] got = {null};
        new AdPointLoader(app, "YOUR_ELTETEC_PUBKEY", info -> got[0] = info).load();
        EltetecAdPointInfo info = await(() -> got[0]);
        assertTrue(info.getCpaPoint() > 0 && info.getFinancePoint() > 0);
    }

    /** An action answered with code 9999 shows its dialog; the detail stays open until the dialog's button. */
    @Test
    public void detailWaitsForTheUnknownErrorDialog() throws Exception {
        Intent intent = new Intent(app, EltetecDefaultDetailActivity.class).putExtra(OfferData.TAG, session).putExtra("ELTETEC_OFFERWALL_APP_KEY", "A1003");
        Activity detail = Robolectric.buildActivity(EltetecDefaultDetailActivity.class, intent).setup().get();
        java.lang.reflect.Field actions = com.eltetec.offerwall.ui.base.EltetecBaseDetailActivity.class.getDeclaredField("actionViewModel");
        actions.setAccessible(true);
        // as the model posts a server answer {"code":9999,"msg":...}
        ((androidx.lifecycle.MutableLiveData<com.eltetec.offerwall.core.OfferError>) ((OfferwallViewModel) actions.get(detail)).getError())
                .setValue(new com.eltetec.offerwall.core.OfferError(9999, "잠시 후 다시 시도해 주세요."));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing() && !detail.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(detail.isFinishing());
    }
}
