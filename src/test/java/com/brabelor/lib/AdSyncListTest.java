/*
 * Robolectric tests that drive the AdSyncList activity. setUp starts the stub server, registers
 * the Picasso provider and stores "ad-1" as the advertising id in default preferences. Each test
 * then opens the list through open, with the same extras the session sends. The list's results
 * appear only after open returns, so await keeps running main-looper work until a condition holds.
 * The tests cover the rendered rows and the age prompt that comes before the detail screen, a
 * refused setCpi call, a 503 from the API route, and an advertising id that differs from the
 * stored one.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brabelor.R;
import com.brabelor.http.api.AdItem;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AdSyncListTest {

    @Before
    public void setUp() throws Exception {
        // Started before any list opens, because building the activity in open is what makes it
        // call the API hosts served here.
        stubs.StubServer.start();
        // Android creates the manifest's providers at start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.belvelor.secret.com.squareup.picasso");
        // Most tests pass "ad-1" to open so that it matches this value, and
        // changedAdvertisingIdEndsTheList depends on "ad-old" differing from it. commit writes the
        // value synchronously before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_adver_id", "ad-1").commit();
    }

    /** The list as BrabelorSession.showAdsyncList opens it, for a new user of the stand-in. */
    private static AdSyncList open(String adId) {
        // uid_num and cust_id both get this value, built from nanoTime so that two opens in one
        // run never share a user.
        String uid = "u" + System.nanoTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdSyncList.class)
                .putExtra("com.brabelor.advertising_id", adId).putExtra("com.brabelor.partner_no", "1201")
                .putExtra("com.brabelor.pub_idx", "35").putExtra("com.brabelor.uid_num", uid)
                .putExtra("com.brabelor.cust_id", uid).putExtra("com.brabelor.device_id", "02:00:00:00:00:00")
                .putExtra("com.brabelor.title", "무료 충전소");
        // setup drives create, start, resume and visibility, so whatever the activity does in
        // those callbacks has run or been queued by the time this returns.
        return Robolectric.buildActivity(AdSyncList.class, intent).setup().get();
    }

    /**
     * Polls for up to 10 seconds. Each 20 ms pass first runs everything queued on the main looper,
     * so posted results get delivered, then checks done. Sleeping between passes gives the other
     * threads time to finish, and timing out fails the test with an AssertionError.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void listReportsInstallsShowsBannersAndAsksAgeFirst() throws Exception {
        PackageInfo moneybook = new PackageInfo();
        moneybook.packageName = "com.example.moneybook";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(moneybook);
        AdSyncList list = open("ad-1");
        RecyclerView rv = list.findViewById(R.id.as2_sdk_ad_list);
        // No adapter means no rows yet, so the test waits for the activity to attach one.
        await(() -> rv.getAdapter() != null);
        // An explicit measure and layout at 720 by 2000 px makes the RecyclerView bind holders for
        // the visible positions. findViewHolderForAdapterPosition and getChildAt return nothing
        // until that happens.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 2000);

        // header, two banners, and the ads but the one whose app is already installed
        assertEquals(5, rv.getAdapter().getItemCount());
        // Position 0 is the header, so the first banner sits at 1 and the second at 2.
        assertTrue(rv.findViewHolderForAdapterPosition(1) instanceof BannerHolder);
        // Child 0 is the header row, and its points line is checked as shown text.
        assertEquals("적립 가능 800 포인트", ((TextView) rv.getChildAt(0).findViewById(R.id.as2_sdk_save_point)).getText().toString());
        // With 5 items, positions 3 and 4 are the two ad rows left after the installed app's ad is
        // dropped, and 4 is the slot ad.
        View slot = rv.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("나이트 슬롯 설치하기", ((TextView) slot.findViewById(R.id.as2_sdk_ad_title)).getText().toString());

        // The click must bring up the age dialog while starting nothing; the null check below
        // proves that no detail intent went out before the user answered.
        slot.performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("만 19세 이상만 참여할 수 있는 광고입니다. 참여하시겠습니까?", shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
        // Only the positive answer lets the detail start. idle runs what the click posted.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(FreePangPang.class.getName(), detail.getComponent().getClassName());
        // The ad number and the det_url both come from the tapped row, and partner_id=1201 comes
        // from open's partner_no extra.
        assertEquals(103, detail.getIntExtra("com.brabelor.ad_no", 0));
        assertTrue(detail.getStringExtra("com.brabelor.det_url").endsWith("partner_id=1201&market=G&ad_no=103"));

        list.findViewById(R.id.as2_sdk_close).performClick();
        // isFinishing is polled rather than asserted at once, in case the close goes through
        // posted work.
        await(list::isFinishing);
    }

    @Test
    public void setCpiRefusalShowsTheErrorAndOpensNoDetail() throws Exception {
        AdSyncList list = open("ad-1");
        // setCpi is called directly with an AdItem that sets only adNo 999. The refusal arrives as
        // a toast with its error code in brackets.
        list.setCpi(new Gson().fromJson("{\"adNo\": 999}", AdItem.class));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("[2002] 없는 광고입니다", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anHttpErrorEndsTheListAsAFailedCallDoes() throws Exception {
        // The running server reads its route table from this shared system property, so changing
        // the map changes how the API host answers.
        Map<String, HttpHandler> routes = (Map<String, HttpHandler>) System.getProperties().get("stubs.StubServer.routes");
        // put returns the old handler, which the finally block puts back so later tests get the
        // normal API. The replacement sends 503 with -1 as the length, meaning no body.
        HttpHandler api = routes.put("adsync-api.example", exchange -> exchange.sendResponseHeaders(503, -1));
        try {
            AdSyncList list = open("ad-1");
            await(list::isFinishing);
        } finally {
            routes.put("adsync-api.example", api);
        }
    }

    @Test
    public void changedAdvertisingIdEndsTheList() {
        // Preferences hold "ad-1", so the mismatch is detected during setup. The toast and the
        // finish are already there without await.
        AdSyncList list = open("ad-old");
        assertEquals("속성변경으로 광고가 종료됩니다", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }
}
