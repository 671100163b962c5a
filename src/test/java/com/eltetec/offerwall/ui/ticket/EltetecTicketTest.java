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

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.core.CouponBoxItem;
import com.eltetec.offerwall.core.OfferData;
import com.eltetec.offerwall.core.OfferwallViewModel;
import com.eltetec.offerwall.core.ProductViewModel;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketAuthResultActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketCouponDetailActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketHelpActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketHistoryActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketMenuActivity;
import com.eltetec.offerwall.ui.ticket.custom.basic.EltetecDefaultTicketTermActivity;
import com.eltetec.offerwall.ui.common.web.EltetecWebViewActivity;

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

/** The ticket shop screens (page 910693) started as EltetecOfferwall starts them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EltetecTicketTest {
    private Application app;
    private OfferData offerData;

    @Before
    public void setUp() throws Exception {
        stubs.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppListStore.getInstance().setSiteCode(app, "910693");
        offerData = new OfferData("YOUR_ELTETEC_PUBKEY", "user-" + System.nanoTime());
    }


    static void click(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    <A extends Activity> A start(Class<A> type, Intent intent) {
        Intent i = new Intent(app, type);
        if (intent != null) i.putExtras(intent);
        if (!i.hasExtra(OfferData.TAG)) i.putExtra(OfferData.TAG, offerData);
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Completes offer A1003 (500 points) as the detail screen does. */
    void earnPoints() {
        OfferwallViewModel offers = new OfferwallViewModel(app);
        offers.requestAttp(app, offerData, "A1003");
        await(offers.getAttpResult()::getValue);
        offers.requestComp(app, offerData, "A1003");
        await(offers.getCompResult()::getValue);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void termsAgreedOpenTheTicketPage() {
        EltetecDefaultTicketTermActivity term = start(EltetecDefaultTicketTermActivity.class, null);
        click(term.findViewById(R.id.eltetec_term_ok));
        assertEquals("약관에 동의해 주세요.", ShadowToast.getTextOfLatestToast());
        click(term.findViewById(R.id.eltetec_check));
        click(term.findViewById(R.id.eltetec_term_ok));
        assertTrue(AppListStore.getInstance().isTermsAgreed(app));
        next(term, EltetecDefaultTicketActivity.class);
    }

    @Test
    public void ticketPageListsProductsAndItsMenuOpensHelpHistoryAndTerms() {
        earnPoints();
        EltetecDefaultTicketActivity page = start(EltetecDefaultTicketActivity.class, null);
        RecyclerView list = page.findViewById(R.id.eltetec_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null);
        assertEquals(4, list.getAdapter().getItemCount()); // the own tickets entry and 3 products
        assertEquals("500 포인트", text(page, R.id.eltetec_point));

        click(page.findViewById(R.id.eltetec_menu));
        EltetecDefaultTicketMenuActivity menu = start(EltetecDefaultTicketMenuActivity.class, next(page, EltetecDefaultTicketMenuActivity.class));
        click(menu.findViewById(R.id.eltetec_include1));
        EltetecDefaultTicketHelpActivity help = start(EltetecDefaultTicketHelpActivity.class, next(menu, EltetecDefaultTicketHelpActivity.class));
        assertEquals("광고에 참여하면 포인트를 받습니다.", text(help, R.id.eltetec_help1_text));
        click(menu.findViewById(R.id.eltetec_include3));
        assertTrue(next(menu, EltetecWebViewActivity.class).getStringExtra("ELTETEC_OFFERWALL_WEBVIEW_URL").endsWith("/910693/agree.html"));
        click(menu.findViewById(R.id.eltetec_include2));
        EltetecDefaultTicketHistoryActivity history = start(EltetecDefaultTicketHistoryActivity.class, next(menu, EltetecDefaultTicketHistoryActivity.class));
        RecyclerView items = history.findViewById(R.id.eltetec_recycler);
        await(() -> items.getAdapter());
        assertEquals(1, items.getAdapter().getItemCount());
    }

    @Test
    public void buyingWithSmsAuthenticationDeductsPointsAndFillsTheCouponBox() throws Exception {
        earnPoints();
        EltetecDefaultTicketActivity page = start(EltetecDefaultTicketActivity.class, null);
        RecyclerView list = page.findViewById(R.id.eltetec_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? list : null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.eltetec_container));
        Intent toDetail = next(page, EltetecDefaultTicketCouponDetailActivity.class);
        assertEquals(501, toDetail.getIntExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", 0));

        EltetecDefaultTicketCouponDetailActivity detail = start(EltetecDefaultTicketCouponDetailActivity.class, toDetail);
        await(() -> text(detail, R.id.eltetec_name).isEmpty() ? null : detail);
        assertEquals("아메리카노", text(detail, R.id.eltetec_name));
        click(detail.findViewById(R.id.eltetec_confirm));
        EltetecDefaultTicketAuthResultActivity auth = start(EltetecDefaultTicketAuthResultActivity.class, next(detail, EltetecDefaultTicketAuthResultActivity.class));

        String phone = "01012345678";
        ((TextView) auth.findViewById(R.id.eltetec_phone)).setText(phone);
        click(auth.findViewById(R.id.eltetec_check));
        await(() -> "인증번호를 보냈습니다.".equals(ShadowToast.getTextOfLatestToast()) ? auth : null);
        String code;
        try (InputStream in = new URL("https://sdkapi.vendor.example/new/api/product/sms_inbox.pin?phno=" + phone).openStream()) {
            code = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"exno\":\"(\\d+)\".*", "$1");
        }
        ((TextView) auth.findViewById(R.id.eltetec_edit)).setText(code.equals("000000") ? "111111" : "000000");
        click(auth.findViewById(R.id.eltetec_confirm));
        await(() -> "인증번호가 맞지 않습니다.".equals(ShadowToast.getTextOfLatestToast()) ? auth : null);
        assertEquals(View.GONE, auth.findViewById(R.id.eltetec_content).getVisibility());

        ((TextView) auth.findViewById(R.id.eltetec_edit)).setText(code);
        click(auth.findViewById(R.id.eltetec_confirm));
        await(() -> auth.findViewById(R.id.eltetec_content).getVisibility() == View.VISIBLE ? auth : null);
        assertEquals("아메리카노", text(auth, R.id.eltetec_name));
        String pin = text(auth, R.id.eltetec_coupon_num);

        EltetecDefaultTicketActivity again = start(EltetecDefaultTicketActivity.class, null);
        await(() -> text(again, R.id.eltetec_point).isEmpty() ? null : again);
        assertEquals("100 포인트", text(again, R.id.eltetec_point));
        OfferwallViewModel offers = new OfferwallViewModel(app);
        offers.requestSdkKey(app, offerData.getPubkey());
        String sdkKey = await(offers.getSdkKey()::getValue);
        ProductViewModel shop = new ProductViewModel(app);
        shop.requestCouponBox(app, offerData, sdkKey);
        List<CouponBoxItem> box = await(shop.getPinList()::getValue);
        assertEquals(pin, box.get(0).getCouponNumber());
    }
}
