/*
 * Drives the ticket page of page id 910913 under Robolectric, from the terms screen through
 * banners, an exchange coupon, the coupon box, the history and a mobile coupon sent to a phone
 * number. It borrows an instance of the other ticket test for setUp and openPage, which pass the
 * terms screen and leave 500 earned points, and uses that class's static click, start, next, row
 * and text helpers. Each screen is built from the Intent the previous one recorded, so screens are
 * checked in the order a user reaches them. Asynchronous loads are waited out with await before
 * any text is read.
 */
package com.eltetec.offerwall.ui.ticket;

import static com.eltetec.offerwall.core.EltetecApiTest.await;
import static com.eltetec.offerwall.ui.ticket.EltetecTicketTest.click;
import static com.eltetec.offerwall.ui.ticket.EltetecTicketTest.next;
import static com.eltetec.offerwall.ui.ticket.EltetecTicketTest.row;
import static com.eltetec.offerwall.ui.ticket.EltetecTicketTest.start;
import static com.eltetec.offerwall.ui.ticket.EltetecTicketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.ui.custom.basic.EltetecDefaultDetailActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketAuthResultActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketCouponBoxActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketCouponDetailActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketHistoryActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketMobileCouponExchangeActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketTermActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The KT ticket page (910913) from its start: banners, the exchange coupon with its coupon box, the mobile coupon to a phone. */
@RunWith(RobolectricTestRunner.class)
public class EltetecKtTicketTest {
    /**
     * Used only for its non-static setUp and openPage; openPage keeps the page's OfferData inside
     * this instance.
     */
    private final EltetecTicketTest t = new EltetecTicketTest();

    @Before
    public void setUp() throws Exception {
        // Must run before openPage, which reads the Application that setUp stores in t; it also
        // starts the local server the screens load from.
        t.setUp();
    }

    /**
     * Taps the container of the row at position, checks that the started intent targets the coupon
     * detail, builds that activity, and returns it once its name is filled. For example,
     * openDetail(page, 1) in the first test returns the detail of the second product in the list.
     */
    private EltetecKtTicketCouponDetailActivity openDetail(EltetecKtTicketActivity page, int position) {
        click(row(page, position).findViewById(R.id.eltetec_container));
        EltetecKtTicketCouponDetailActivity detail = start(EltetecKtTicketCouponDetailActivity.class, next(page, EltetecKtTicketCouponDetailActivity.class));
        // The lambda yields null while the name is still empty and the activity once the detail
        // data is bound, so no text is read before the load ends.
        await(() -> text(detail, R.id.eltetec_name).isEmpty() ? null : detail);
        return detail;
    }

    @Test
    public void ktExchangeShowsTheCouponAndPutsItInTheCouponBox() {
        // openPage has already earned 500 points and ticked the terms, so the page opens with a
        // balance to spend.
        EltetecKtTicketActivity page = t.openPage("910913", EltetecKtTicketTermActivity.class, EltetecKtTicketActivity.class);
        // the banner pager: one dot a banner; the first banner (no out link) opens its offer's detail
        RecyclerView banners = (RecyclerView) ((ViewGroup) page.findViewById(R.id.eltetec_viewpager)).getChildAt(0);
        // The pager's first child is taken as a RecyclerView; the wait ends once it has an
        // adapter, meaning the banners are bound.
        await(() -> banners.getAdapter());
        assertEquals(2, ((ViewGroup) page.findViewById(R.id.eltetec_dot_indicator)).getChildCount());
        // Nothing lays this list out in the test, so it is measured and laid out at 1000x500 by
        // hand; without it findViewHolderForAdapterPosition(0) finds no holder and the click below
        // fails.
        banners.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        banners.layout(0, 0, 1000, 500);
        click(banners.findViewHolderForAdapterPosition(0).itemView);
        // The detail intent carries offer key A1003, the same offer earnPoints completed.
        assertEquals("A1003", next(page, EltetecDefaultDetailActivity.class).getStringExtra("ELTETEC_OFFERWALL_APP_KEY"));

        assertEquals(2, ((RecyclerView) page.findViewById(R.id.eltetec_recycler)).getAdapter().getItemCount()); // the type-1 products
        EltetecKtTicketCouponDetailActivity detail = openDetail(page, 1);
        assertEquals("크루아상", text(detail, R.id.eltetec_name));
        // Only the leading number is matched, so the unit text after the space may change; 200 is
        // 500 earned minus the 300 the history later lists as used.
        assertTrue(text(detail, R.id.eltetec_remain_point).startsWith("200 "));
        click(detail.findViewById(R.id.eltetec_confirm)); // terms not checked
        // With the terms box unticked, confirm starts nothing.
        assertNull(shadowOf(detail).peekNextStartedActivity());
        click(detail.findViewById(R.id.eltetec_coupon_term));
        click(detail.findViewById(R.id.eltetec_confirm));
        // The exchange answers asynchronously, so the test waits until the result activity has
        // been started before next pops its intent.
        await(() -> shadowOf(detail).peekNextStartedActivity());
        EltetecKtTicketAuthResultActivity result = start(EltetecKtTicketAuthResultActivity.class, next(detail, EltetecKtTicketAuthResultActivity.class));
        assertEquals("크루아상", text(result, R.id.eltetec_name));
        // The pin shown on the result is kept to find the same coupon in the box.
        String pin = text(result, R.id.eltetec_coupon_num);

        click(result.findViewById(R.id.eltetec_coupon_box));
        EltetecKtTicketCouponBoxActivity box = start(EltetecKtTicketCouponBoxActivity.class, next(result, EltetecKtTicketCouponBoxActivity.class));
        // Compares the pin at row position 1 of the coupon box list with the one the result screen
        // showed.
        assertEquals(pin, ((TextView) row(box, 1).findViewById(R.id.eltetec_coupon_num)).getText().toString());

        click(page.findViewById(R.id.eltetec_history));
        EltetecKtTicketHistoryActivity history = start(EltetecKtTicketHistoryActivity.class, next(page, EltetecKtTicketHistoryActivity.class));
        // row waits until at least two history rows exist, which happens only after the history
        // has loaded; the balance is read after that.
        row(history, 1); // earned 500, used 300
        assertTrue(text(history, R.id.eltetec_point).startsWith("200 "));
    }

    @Test
    public void mobileCouponIsExchangedToThePhoneNumber() {
        EltetecKtTicketActivity page = t.openPage("910913", EltetecKtTicketTermActivity.class, EltetecKtTicketActivity.class);
        row(page, 0); // the ticket data has arrived
        // The right tab switches the list, so position 0 below is the mobile coupon and not an
        // exchange product.
        click(page.findViewById(R.id.eltetec_tab_right));
        assertEquals(View.GONE, page.findViewById(R.id.eltetec_mobile_new).getVisibility());
        EltetecKtTicketCouponDetailActivity detail = openDetail(page, 0);
        assertEquals("모바일 상품권 500원", text(detail, R.id.eltetec_name));
        click(detail.findViewById(R.id.eltetec_coupon_term));
        click(detail.findViewById(R.id.eltetec_confirm));
        // Unlike the exchange coupon, confirming a mobile coupon finishes the detail and hands off
        // to the exchange screen, where the phone number is entered.
        assertTrue(detail.isFinishing());
        EltetecKtTicketMobileCouponExchangeActivity exchange = start(EltetecKtTicketMobileCouponExchangeActivity.class, next(detail, EltetecKtTicketMobileCouponExchangeActivity.class));
        // The exchange screen fills its name after setup returns; typing before that could be
        // overwritten by the load.
        await(() -> text(exchange, R.id.eltetec_name).isEmpty() ? null : exchange);

        ((TextView) exchange.findViewById(R.id.eltetec_phone)).setText("0101234");
        click(exchange.findViewById(R.id.eltetec_coupon_term));
        click(exchange.findViewById(R.id.eltetec_confirm)); // a short number: the warning, no exchange dialog
        assertEquals("휴대폰 번호를 입력해 주세요.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.eltetec_title)).getText().toString());
        ((TextView) exchange.findViewById(R.id.eltetec_phone)).setText("01012345678");
        // With 11 digits, confirm opens a dialog instead of the warning, and that dialog's own
        // confirm button sends the exchange.
        click(exchange.findViewById(R.id.eltetec_confirm));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.eltetec_confirm));
        await(() -> shadowOf(exchange).peekNextStartedActivity());
        EltetecKtTicketAuthResultActivity result = start(EltetecKtTicketAuthResultActivity.class, next(exchange, EltetecKtTicketAuthResultActivity.class));
        assertEquals("모바일 상품권 500원", text(result, R.id.eltetec_name));
        // The result hides its coupon-number area for a mobile coupon.
        assertEquals(View.GONE, result.findViewById(R.id.eltetec_coupon_no).getVisibility());
    }

    /** The terms button of the mobile coupon exchange opens the privacy page of this page id. */
    @Test
    public void mobileCouponTermsOpenThePagesPrivacyPolicy() {
        // Skips openPage: neither points nor the terms check are needed just to open the terms
        // link.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // nanoTime gives each run a user id no earlier run used.
        com.eltetec.offerwall.EltetecOfferwall.getInstance().init(app, "910913", "user-" + System.nanoTime());
        com.eltetec.offerwall.EltetecOfferwall.getInstance().startEltetecOfferwallActivity(app);
        // The first started intent is re-targeted at the exchange activity with its extras kept,
        // so the exchange screen receives the page's data.
        EltetecKtTicketMobileCouponExchangeActivity exchange = start(EltetecKtTicketMobileCouponExchangeActivity.class,
                shadowOf(app).getNextStartedActivity().setClass(app, EltetecKtTicketMobileCouponExchangeActivity.class));
        click(exchange.findViewById(R.id.eltetec_term));
        // The privacy address is built from page id 910913.
        assertEquals("https://offerwall.example/etc/910913/privacy.html",
                next(exchange, com.eltetec.offerwall.ui.common.web.EltetecWebViewActivity.class).getStringExtra("ELTETEC_OFFERWALL_WEBVIEW_URL"));
    }
}
