/*
 * Walks the default ticket shop of page id 910693 the way a user does under Robolectric, starting
 * from init and startEltetecOfferwallActivity and loading from a local server started in setUp.
 * openPage is the shared entry: it inits with a new user, takes the page's OfferData from the
 * terms intent, earns 500 points through the view models, then passes the terms screen. The two
 * tests then follow intents screen by screen, and the second one checks the server state directly
 * through the view models using the saved OfferData. The static helpers click, start, next, text
 * and row are also used by the other ticket test, and row is how tests wait for lists to load.
 */
package com.eltetec.offerwall.ui.ticket;

import static com.eltetec.offerwall.core.EltetecApiTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.CouponBoxItem;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferwallViewModel;
import com.eltetec.offerwall.core.ProductViewModel;
import com.eltetec.offerwall.ui.common.web.EltetecWebViewActivity;
import com.eltetec.offerwall.ui.contact.EltetecContactActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketAuthResultActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketCouponActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketCouponDetailActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketHelpActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketHistoryActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketMenuActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketTermActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The ticket shop screens of page 910693, reached from init + startEltetecOfferwallActivity as a user goes, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EltetecTicketTest {
    private Application app;
    /**
     * Set by openPage from the terms intent and null before it; earnPoints and the direct
     * view-model calls in the tests all read it.
     */
    private OfferData offerData;

    @Before
    public void setUp() throws Exception {
        // The server must be up before any screen or view model makes a request.
        stubs.StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    static void click(View view) {
        // Moves the shadow clock a second forward, so consecutive clicks in a test happen a second
        // apart in system time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    static <A extends Activity> A start(Class<A> type, Intent intent) {
        // setup() creates, starts and resumes the activity; the intent is usually one just popped
        // by next, so its extras pass along.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next(Activity activity, Class<?> expected) {
        // Pops the next started intent, so each call consumes one; it fails if none was started or
        // if it targets another class.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException when the view is not a TextView and NullPointerException when
        // the id is absent from the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row at a list position, once the list has an adapter. */
    static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.eltetec_recycler);
        // The lambda yields the list only once the adapter holds more than position items, so
        // position 1 needs two rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position ? list : null);
        // measure(0, 0) passes UNSPECIFIED specs; the 1000x4000 layout then binds the rows that
        // fit. Without it findViewHolderForAdapterPosition returns null, as it also does for a row
        // beyond those 4000 pixels.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Completes offer A1003 (500 points) as the detail screen does. */
    private void earnPoints() {
        OfferwallViewModel offers = new OfferwallViewModel(app);
        // Participation is requested and awaited before completion is requested; each await blocks
        // until that LiveData holds a value.
        offers.requestAttp(app, offerData, "A1003");
        await(offers.getAttpResult()::getValue);
        offers.requestComp(app, offerData, "A1003");
        await(offers.getCompResult()::getValue);
    }

    /** init with the page id, 500 points earned, then the start: the terms screen, refused until checked, then the ticket page. */
    <A extends Activity> A openPage(String pageId, Class<? extends Activity> termType, Class<A> pageType) {
        // nanoTime gives each call a user id no earlier test used.
        EltetecOfferwall.getInstance().init(app, pageId, "user-" + System.nanoTime());
        EltetecOfferwall.getInstance().startEltetecOfferwallActivity(app);
        // The first start must be the terms screen; its intent carries the OfferData that
        // earnPoints and the later calls need, so it is read before the screen is built.
        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(termType.getName(), first.getComponent().getClassName());
        offerData = (OfferData) first.getSerializableExtra(OfferData.TAG);
        // Points are earned before the page opens, so the page's first load already shows them.
        earnPoints();
        Activity term = start(termType, first);
        // If this refused click had started an activity, next below would pop that intent and fail
        // the class check.
        click(term.findViewById(R.id.eltetec_term_ok));
        assertEquals("약관에 동의해 주세요.", ShadowToast.getTextOfLatestToast());
        click(term.findViewById(R.id.eltetec_check));
        click(term.findViewById(R.id.eltetec_term_ok));
        return start(pageType, next(term, pageType));
    }

    @Test
    public void ticketPageListsProductsAndItsMenuOpensHelpHistoryTermsAndContact() {
        EltetecDefaultTicketActivity page = openPage("910693", EltetecDefaultTicketTermActivity.class, EltetecDefaultTicketActivity.class);
        EltetecOfferwall.getInstance().startEltetecOfferwallActivity(app); // terms agreed: straight to the page
        assertEquals(EltetecDefaultTicketActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Row 0 is the own-tickets entry, so row 1 is the first product; its detail intent must
        // carry index 501, not the default 0 that getIntExtra returns when the extra is missing.
        click(row(page, 1).findViewById(R.id.eltetec_container));
        assertEquals(501, next(page, EltetecDefaultTicketCouponDetailActivity.class).getIntExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", 0));
        assertEquals(4, ((RecyclerView) page.findViewById(R.id.eltetec_recycler)).getAdapter().getItemCount()); // own tickets + 3 products
        assertEquals("500 포인트", text(page, R.id.eltetec_point));

        click(page.findViewById(R.id.eltetec_menu));
        // The menu's items are clicked one after another on the same menu activity, and each next
        // pops exactly the intent of the click before it.
        EltetecDefaultTicketMenuActivity menu = start(EltetecDefaultTicketMenuActivity.class, next(page, EltetecDefaultTicketMenuActivity.class));
        click(menu.findViewById(R.id.eltetec_include1));
        EltetecDefaultTicketHelpActivity help = start(EltetecDefaultTicketHelpActivity.class, next(menu, EltetecDefaultTicketHelpActivity.class));
        assertEquals("광고에 참여하면 포인트를 받습니다.", text(help, R.id.eltetec_help1_text));
        click(menu.findViewById(R.id.eltetec_include3));
        assertTrue(next(menu, EltetecWebViewActivity.class).getStringExtra("ELTETEC_OFFERWALL_WEBVIEW_URL").endsWith("/910693/agree.html"));
        click(menu.findViewById(R.id.eltetec_include5));
        // Only the started class is checked; the contact screen is never built.
        next(menu, EltetecContactActivity.class);
        click(menu.findViewById(R.id.eltetec_include2));
        EltetecDefaultTicketHistoryActivity history = start(EltetecDefaultTicketHistoryActivity.class, next(menu, EltetecDefaultTicketHistoryActivity.class));
        // Waits for the history list to load before its size is checked.
        row(history, 0);
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.eltetec_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void buyingWithSmsAuthenticationDeductsPointsAndFillsTheCouponBox() throws Exception {
        EltetecDefaultTicketActivity page = openPage("910693", EltetecDefaultTicketTermActivity.class, EltetecDefaultTicketActivity.class);
        await(() -> "500 포인트".equals(text(page, R.id.eltetec_point)) ? page : null); // the coupon box gets the points shown
        click(page.findViewById(R.id.eltetec_coupon_box));
        EltetecDefaultTicketCouponActivity coupons = start(EltetecDefaultTicketCouponActivity.class, next(page, EltetecDefaultTicketCouponActivity.class));
        // Row 0 of the coupon list opens the detail of the product bought below.
        click(row(coupons, 0).findViewById(R.id.eltetec_container));
        EltetecDefaultTicketCouponDetailActivity detail = start(EltetecDefaultTicketCouponDetailActivity.class, next(coupons, EltetecDefaultTicketCouponDetailActivity.class));
        await(() -> text(detail, R.id.eltetec_name).isEmpty() ? null : detail);
        assertEquals("아메리카노", text(detail, R.id.eltetec_name));
        click(detail.findViewById(R.id.eltetec_confirm));
        // The auth screen starts hidden; the coupon content appears only after the phone is
        // verified.
        EltetecDefaultTicketAuthResultActivity auth = start(EltetecDefaultTicketAuthResultActivity.class, next(detail, EltetecDefaultTicketAuthResultActivity.class));

        String phone = "01012345678";
        ((TextView) auth.findViewById(R.id.eltetec_phone)).setText(phone);
        // Asks the server to send a code to the phone, and the toast confirms it was sent.
        click(auth.findViewById(R.id.eltetec_check));
        await(() -> "인증번호를 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()) ? auth : null);
        String code;
        // Reads back the code the server recorded for this phone; the regex replaces the whole
        // body with the digits of its exno field.
        try (InputStream in = new URL("https://sdkapi.vendor.example/new/api/product/sms_inbox.pin?phno=" + phone).openStream()) {
            code = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"exno\":\"(\\d+)\".*", "$1");
        }
        ((TextView) auth.findViewById(R.id.eltetec_edit)).setText(code.equals("000000") ? "111111" : "000000");
        // The code typed just before is built to differ from the real one: 111111 when the real
        // code is 000000, else 000000.
        click(auth.findViewById(R.id.eltetec_confirm));
        await(() -> "인증번호가 맞지 않습니다.".equals(ShadowToast.getTextOfLatestToast()) ? auth : null);
        // A wrong code keeps the coupon content hidden.
        assertEquals(View.GONE, auth.findViewById(R.id.eltetec_content).getVisibility());

        ((TextView) auth.findViewById(R.id.eltetec_edit)).setText(code);
        click(auth.findViewById(R.id.eltetec_confirm));
        await(() -> auth.findViewById(R.id.eltetec_content).getVisibility() == View.VISIBLE ? auth : null);
        assertEquals("아메리카노", text(auth, R.id.eltetec_name));
        String pin = text(auth, R.id.eltetec_coupon_num);

        // A new page built from the saved OfferData reloads the balance: 500 earned less this
        // purchase leaves 100.
        EltetecDefaultTicketActivity again = start(EltetecDefaultTicketActivity.class, new Intent(app, EltetecDefaultTicketActivity.class).putExtra(OfferData.TAG, offerData));
        await(() -> text(again, R.id.eltetec_point).isEmpty() ? null : again);
        assertEquals("100 포인트", text(again, R.id.eltetec_point));
        OfferwallViewModel offers = new OfferwallViewModel(app);
        // The coupon box request needs the SDK key, so the key is fetched from the pubkey first.
        offers.requestSdkKey(app, offerData.getPubkey());
        String sdkKey = await(offers.getSdkKey()::getValue);
        ProductViewModel shop = new ProductViewModel(app);
        shop.requestCouponBox(app, offerData, sdkKey);
        List<CouponBoxItem> box = await(shop.getPinList()::getValue);
        // The first entry of the box must be the pin the auth screen just showed.
        assertEquals(pin, box.get(0).getCouponNumber());
    }
}
