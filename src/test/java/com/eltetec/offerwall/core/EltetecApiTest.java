/*
 * Robolectric tests that drive the SDK's view models, loaders and adapters against a stub server,
 * which setUp starts before each test along with a fresh OfferData whose user key comes from
 * System.nanoTime. Requests answer asynchronously, so results are read through await, which polls
 * a supplier while draining the main looper until it gets a non-null value or 15 s pass. Several
 * tests chain calls in the order the screens use them: attp before comp before suc, and SMS send,
 * then SMS auth, then buy. Progress such as the current offer key and saved ad points is read back
 * from the AppListStore singleton.
 */
package com.eltetec.offerwall.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;

import com.eltetec.offerwall.util.point.model.EltetecAdPointInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/**
 * The SDK's view models against the offerwall stand-in (stubs EltetecService): offer list, detail,
 * attp/comp/suc, ad points, history and the ticket shop.
 */
@RunWith(RobolectricTestRunner.class)
public class EltetecApiTest {
    /**
     * Robolectric's application, passed as the context to every model, loader and adapter.
     */
    private Application app;
    /**
     * Session for the current test only; setUp replaces it, so points and joined offers start
     * empty for each test.
     */
    private OfferData offerData;

    @Before
    public void setUp() throws Exception {
        // Started for every test, before any model sends a request.
        stubs.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // each test is its own user, so the stand-in's state of one test does not reach another
        offerData = new OfferData("YOUR_ELTETEC_PUBKEY", "user-" + System.nanoTime());
    }

    /** Waits up to 15 s for a value, running the main looper; the Eltetec screen tests share it. */
    public static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        // Each pass drains the main looper so values posted to LiveData are delivered, then sleeps
        // 20 ms so background network threads can progress; the loop ends at the first non-null
        // value or at the deadline.
        while (value.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so await needs no throws clause.
                throw new RuntimeException(e);
            }
        }
        // One more idle after the loop so callbacks posted alongside the final value also run
        // before the caller checks it.
        ShadowLooper.idleMainLooper();
        // The supplier is called again here and once more on return, so a supplier with side
        // effects (such as the clock-advancing one in the image test) runs extra times.
        assertNotNull("no answer in time", value.get());
        return value.get();
    }

    /**
     * Polls getValue, so a LiveData that already holds a value from an earlier call returns at
     * once without waiting for a new one.
     */
    private static <T> T await(LiveData<T> data) {
        return await(data::getValue);
    }

    /**
     * Keeps list order and duplicates; used only for contains checks.
     */
    private static List<String> keys(List<OfferItem> items) {
        List<String> keys = new ArrayList<>();
        for (OfferItem item : items) keys.add(item.getAppKey());
        return keys;
    }

    /** attp then comp for one offer, as the detail screen runs them. */
    private InstallEvent complete(OfferwallViewModel model, String appKey) {
        // attp has to come first: completing without joining is refused with code 22, as
        // serverErrorCodesReachTheCallerAsErrors shows.
        model.requestAttp(app, offerData, appKey);
        assertEquals(appKey, await(model.getAttpResult()).getAppKey());
        model.requestComp(app, offerData, appKey);
        return await(model.getCompResult());
    }

    @Test
    public void offerListLeavesOutInstalledAppsAndLoadsTheSettings() {
        PackageInfo installed = new PackageInfo();
        // The package named by offer A1002, so the installed-app filter has something to drop.
        installed.packageName = "com.example.memoplus";
        shadowOf(app.getPackageManager()).installPackage(installed);

        OfferListViewModel model = new OfferListViewModel(app);
        // Besides the items, this call fills offerData's view info with the server's settings,
        // which the last two asserts read.
        model.loadOfferList(app, offerData, new PayInfo());
        List<String> keys = keys(await(model.getItemList()));
        assertFalse("installed CPI app is left out", keys.contains("A1002"));
        assertTrue(keys.contains("A1001") && keys.contains("A1003") && keys.contains("A1004"));
        assertEquals("무료 충전소", offerData.getViewInfo().getTitle());
        assertEquals("포인트", offerData.getViewInfo().getPointUnit());
    }

    @Test
    public void detailLoadsTheOffer() {
        OfferDetailViewModel model = new OfferDetailViewModel(app);
        model.loadDetail(app, offerData, "A1003");
        OfferDetail detail = await(model.getDetailData());
        assertEquals("적금 알리미", detail.getTitle());
        assertEquals(500, detail.getRewardAmount());
        assertTrue(detail.isPremium());
        assertFalse(detail.isCompleted());
    }

    @Test
    public void participateCompleteAndReportRoundTripAndTheCompletedOfferLeavesTheList() {
        OfferwallViewModel model = new OfferwallViewModel(app);
        model.requestAttp(app, offerData, "A1001");
        InstallEvent attp = await(model.getAttpResult());
        assertTrue(attp.getUrl(), attp.getUrl().contains("com.example.quiztown"));
        // A successful attp records the offer as the current key in AppListStore.
        assertEquals("A1001", AppListStore.getInstance().getCurrentKey(app));

        model.requestComp(app, offerData, "A1001");
        assertTrue(await(model.getCompResult()).getMessage().startsWith("300"));

        // suc reports success and clears the current key to the empty string, checked two lines
        // down.
        model.requestSuc(app, offerData, "A1001");
        assertEquals("A1001", await(model.getSucResult()));
        assertEquals("", AppListStore.getInstance().getCurrentKey(app));

        OfferListViewModel list = new OfferListViewModel(app);
        list.loadOfferList(app, offerData, new PayInfo());
        assertFalse(keys(await(list.getItemList())).contains("A1001"));
        // Total points equal the single reward credited above, 300.
        assertEquals(300, offerData.getViewInfo().getTotalPoint());
    }

    @Test
    public void serverErrorCodesReachTheCallerAsErrors() {
        OfferwallViewModel model = new OfferwallViewModel(app);
        // completing without joining first is refused by the server with code 22
        model.requestComp(app, offerData, "A1005");
        OfferError error = await(model.getError());
        assertEquals(22, error.getCode());
        assertEquals("A1005", error.getDetail());
        assertTrue(error.isOfferUnavailable(error.getCode()));
        assertTrue(model.getCompResult().getValue() == null);

        // an offer list request without a user answers status F: shown as popup 1008 with its message
        OfferListViewModel list = new OfferListViewModel(app);
        // An empty user key makes the server answer status F.
        list.loadOfferList(app, new OfferData("YOUR_ELTETEC_PUBKEY", ""), new PayInfo());
        OfferError popup = await(list.getPopup());
        assertEquals(1008, popup.getCode());
        assertEquals("사용자 정보가 없습니다.", popup.getMessage());
    }

    @Test
    public void adPointsComeBackAndAreKeptForTheNextAsk() {
        AtomicReference<EltetecAdPointInfo> point = new AtomicReference<>();
        // Clearing the store drops any saved point, so load has to ask the server.
        AppListStore.getInstance().clear(app);
        new AdPointLoader(app, "YOUR_ELTETEC_PUBKEY", point::set).load();
        EltetecAdPointInfo info = await(point::get);
        assertEquals(500, info.getFinancePoint());
        assertEquals(500, info.getCpaPoint());
        assertEquals(150, info.getSocialPoint());
        assertEquals(1000, info.getCpsPoint());
        // a second ask within the lifetime is answered from the saved point
        assertFalse(AppListStore.getInstance().isExpired(app));
    }

    @Test
    public void historyListsTheCompletedOffers() {
        // Completing A1005 gives the history exactly one entry, with its reward of 150 as the
        // third text.
        complete(new OfferwallViewModel(app), "A1005");
        HistoryViewModel history = new HistoryViewModel(app);
        history.loadOfferPointLists(app, offerData);
        List<TextBundle> items = await(history.getHistoryItems());
        assertEquals(1, items.size());
        assertEquals("포토 커뮤니티", items.get(0).getFirstText());
        assertEquals("150", items.get(0).getThirdText());
    }

    @Test
    public void productListLoadsAndABoughtCouponShowsInTheCouponBox() throws Exception {
        ProductViewModel shop = new ProductViewModel(app);
        shop.requestProductList(app, offerData);
        List<Coupon> products = await(shop.getCouponItems());
        assertEquals(3, products.size());
        assertEquals("아메리카노", products.get(0).getName());
        assertEquals(400, products.get(0).getPoint());

        OfferwallViewModel offers = new OfferwallViewModel(app);
        // A1003 credits 500 points, enough for one item priced at 400, leaving 100 for the refusal
        // at the end.
        complete(offers, "A1003");
        String phone = "01012345678";
        shop.requestSmsSend(app, offerData, 501, phone);
        await(shop.getSmsSendSuccess());
        String code;
        // Reads the code the server sent to this phone from its inbox endpoint; the regex keeps
        // the digits of the exno field, and if it does not match, replaceAll leaves the whole body
        // as the code.
        try (InputStream in = new URL("https://sdkapi.vendor.example/new/api/product/sms_inbox.pin?phno=" + phone).openStream()) {
            code = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"exno\":\"(\\d+)\".*", "$1");
        }
        shop.requestSmsAuth(app, offerData, 501, phone, code);
        assertTrue(await(shop.getSmsAuthSuccess()));
        shop.requestProductBuy(app, offerData, phone, 501);
        CouponBoxItem bought = await(shop.getPinDetail());
        assertEquals("아메리카노", bought.getName());

        // The coupon box request needs the SDK key, which only OfferwallViewModel fetches.
        offers.requestSdkKey(app, offerData.getPubkey());
        String sdkKey = await(offers.getSdkKey());
        shop.requestCouponBox(app, offerData, sdkKey);
        List<CouponBoxItem> box = await(shop.getPinList());
        assertEquals(1, box.size());
        assertEquals(bought.getCouponNumber(), box.get(0).getCouponNumber());

        // 100 points are left: the next coffee is refused with the server's message
        shop.requestProductBuy(app, offerData, phone, 501);
        // 400 asked against 100 left, so the buy fails and the server's message arrives as the
        // result event.
        assertEquals("포인트가 부족합니다.", await(shop.getResultEvent()).getMessage());
    }

    @Test
    public void contactListsTheJoinedOffersAndSendsAnInquiryWithImage() throws Exception {
        OfferwallViewModel offers = new OfferwallViewModel(app);
        // Joining A1002 makes it an offer that the contact screen lists.
        offers.requestAttp(app, offerData, "A1002");
        await(offers.getAttpResult());

        ContactViewModel contact = new ContactViewModel(app);
        contact.requestAppList(app, offerData);
        List<ContactApp> apps = await(contact.getAppList());
        assertEquals("메모 플러스", apps.get(0).getAppName());

        java.io.File image = java.io.File.createTempFile("inquiry", ".jpg");
        // The first two bytes are the JPEG start-of-image marker, followed by three filler bytes.
        java.nio.file.Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // the form's fields travel as multipart parts; the server refuses an inquiry without name or text
        contact.requestRegistration(app, offerData,
                new ContactForm("광고 문의", "A1002", "홍길동", "01012345678", "a@b.example", "적립이 안 됐어요"), image.getPath());
        assertTrue(await(contact.getRegSuccess()));
    }

    /** An image that fails to load is asked for again from its error listener: a new request, which fails as well. */
    @Test
    public void imageAskedForAgainFromItsErrorListenerLoadsAgain() {
        com.eltetec.offerwall.util.network.tools.ImageLoader loader = new com.eltetec.offerwall.util.network.tools.ImageLoader(RequestQueueHolder.getRequestQueue(app), new Cache());
        String url = "https://sdkapi.offerwall.example/img/none.png"; // the stand-in has no such image (404)
        // One-element array so the anonymous listener can change the count.
        int[] errors = {0};
        loader.get(url, new com.eltetec.offerwall.util.network.tools.ImageLoader.ImageListener() {
            // The first error asks for the same URL again from inside the listener; the second
            // only counts, so the count ends at 2.
            @Override public void onErrorResponse(RequestException error) { if (errors[0]++ == 0) loader.get(url, this); }
            @Override public void onResponse(com.eltetec.offerwall.util.network.tools.ImageLoader.ImageContainer response, boolean isImmediate) { }
        });
        await(() -> {
            // Advancing the shadow clock on each poll releases the loader's delayed batch
            // delivery, which would otherwise never fire.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100)); // the batch delay
            return errors[0] == 2 ? errors : null;
        });
    }

    @Test
    public void clearingAViewModelLeavesTheSharedQueueToTheOthers() {
        // Each view-model type is cleared once before any new request is made.
        new HistoryViewModel(app).onCleared();
        new ContactViewModel(app).onCleared();
        new OfferListViewModel(app).onCleared();
        new OfferwallViewModel(app).onCleared();
        new ProductViewModel(app).onCleared();
        new OfferDetailViewModel(app).onCleared();
        // two in turn: a stopped dispatcher may still take the one request that reaches it first
        for (HistoryViewModel history : Arrays.asList(new HistoryViewModel(app), new HistoryViewModel(app))) {
            history.loadOfferPointLists(app, offerData);
            assertNotNull(await(history.getHistoryItems()));
        }
    }

    @Test
    public void anArrivedSdkKeyEndsLoading() {
        OfferwallViewModel model = new OfferwallViewModel(app);
        model.requestSdkKey(app, offerData.getPubkey());
        await(model.getSdkKey());
        // getValue is unboxed here, so it has to be non-null as well as false.
        assertFalse(model.getLoading().getValue());
    }

    @Test
    public void aFlaggedOfferStaysInItsTypeTabWhileTheLastTabIsHidden() {
        // Hides the last tab before the tab filtering is checked.
        offerData.getViewInfo().setHidden(true);
        OfferItem flagged = new OfferItem();
        flagged.setMenuCategory1(2);
        flagged.setMenuCategory2(4);
        ArrayList<OfferItem> offers = new ArrayList<>(Collections.singletonList(flagged));
        // A null context is enough here: getTabOffers works on the list and offerData alone.
        assertEquals(offers, new KbPayOfferScreen(null, offerData).getTabOffers(offers, 1));
        assertEquals(offers, new IbkOfferScreen(null, offerData).getTabOffers(offers, 0));
    }

    @Test
    public void aRecycledRewardRowDropsTheInstalledStyle() {
        // Selects the THESSEN vendor's styling for the adapter.
        AppListStore.getInstance().setSiteCode(app, ScreenUtils.VENDOR_ID_THESSEN);
        OfferItem installed = new OfferItem();
        // The test name treats status 1 as the installed state.
        installed.setStatus(1);
        OfferAdapter adapter = new OfferAdapter(app, offerData, new PayInfo(), false,
                new ArrayList<>(Arrays.asList(installed, new OfferItem())), null, 0);
        OfferAdapter.ItemViewHolder row = (OfferAdapter.ItemViewHolder) adapter.onCreateViewHolder(new FrameLayout(app), 1);
        // Colour from the layout before any bind, the reference the recycled row must return to.
        int layoutColour = row.rewardText.getCurrentTextColor();
        // Binds the installed item, then the plain one, onto the same holder, as recycling does.
        adapter.onBindViewHolder(row, 1);
        adapter.onBindViewHolder(row, 2);
        assertEquals(layoutColour, row.rewardText.getCurrentTextColor());
    }

    @Test
    public void aCompactCouponListWithoutHighlightOpensItsFirstCoupon() {
        List<String> calls = new ArrayList<>();
        // The listener records which callback fires, so the assert can show that neither
        // first-item callback runs.
        CouponTicketAdapter adapter = new CouponTicketAdapter(app, offerData, new ArrayList<>(Collections.singletonList(new Coupon())), true, false, new ItemClickListener() {
            public void onFirstItemClick() { calls.add("first"); }
            public void onFirstItemSelected(Coupon coupon) { calls.add("first"); }
            public void onItemClick(Coupon coupon) { calls.add("item"); }
            public View createCustomView(ViewGroup parent) { return null; }
        });
        CouponTicketAdapter.CouponViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        // Clicks that come too soon after the last one are dropped, so the clock is moved first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row.itemView.performClick();
        assertEquals(Collections.singletonList("item"), calls);
    }
}
