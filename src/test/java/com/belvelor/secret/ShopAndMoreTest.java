/*
 * Drives the main menu activity and its dialogs under Robolectric while the app talks over HTTP to
 * the backend that AppHost prepares. Each UI test first creates a fresh user through loggedIn,
 * then checks both the screen and the server's own view of the account through availability.
 * Helpers open the shop from the header cart, pick a row's buy button, open the QnA dialog from
 * the navigation drawer and take the next started activity. They poll with AppHost.await because
 * replies arrive off the main thread, so a read right after a click could still see old or empty
 * views. Tests cover point and ticket sales, a paid purchase fed to BillingManager, free-charge
 * buttons, questions and answers, drawer actions, the settings screen, push registration and
 * failure callbacks.
 */
package com.belvelor.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belvelor.secret.UI.dialog.AnswerDialog;
import com.belvelor.secret.UI.dialog.QuestionDialog;
import com.belvelor.secret.UI.dialog.ShopDialog;
import com.belvelor.secret.billing.BillingManager;
import com.belvelor.secret.data.PremiumFeaturesConfigData;
import com.belvelor.secret.service.RChatService;
import com.belvelor.secret.service.RChatServiceProvider;
import com.belvelor.secret.service.handler.qna.GetAnswersHandler;
import com.belvelor.secret.service.handler.qna.GetAnswersListener;
import com.belvelor.secret.service.handler.qna.PostQuestionListener;
import com.belvelor.secret.service.handler.qna.SendQuestionHandler;
import com.belvelor.secret.service.handler.shop.ShopPointsHandler;
import com.belvelor.secret.service.handler.shop.ShopPointsListener;
import com.belvelor.secret.service.handler.shop.ShopTimeTokenHandler;
import com.belvelor.secret.service.handler.shop.ShopTimeTokenListener;
import com.belvelor.secret.service.request.qna.QuestionRequest;
import com.belvelor.secret.service.request.shop.ShopPointsRequest;
import com.belvelor.secret.service.request.shop.ShopTimeTokenRequest;
import com.belvelor.secret.service.push.FirebaseInstanceIDService;
import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.AppHost;

/** Shop, free-charge offerwalls, QnA, drawer, settings and push, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopAndMoreTest {
    /**
     * Base URL of the backend; loggedIn and the tests append endpoint paths to it and send them
     * through AppHost.http.
     */
    private static final String API = "https://chat-backend.example/api/";
    /**
     * Store page that the invite share text and the review fallback must carry; a14 and a15
     * compare intent data and extras against it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.belvelor.secret";
    /**
     * Kept so a15 can pause, stop, restart and resume the same main screen around the settings
     * activity.
     */
    private ActivityController<MenuActivity> controller;
    private MenuActivity menu;
    /**
     * Password the app saved after registering; passed as the credential to authenticated HTTP
     * calls and, in a16, compared with the value restored after re-registration.
     */
    private String secret;

    /** A device that signed up before (phone verified over HTTP) opens the app: logged in with 200 points. */
    private void loggedIn() throws Exception {
        // A hex nanoTime value gives every test its own device id, so the server meets a new user
        // each time.
        String androidId = Long.toHexString(System.nanoTime());
        AppHost.prepare(androidId);
        // Builds an 11-digit number: 010 plus nanoTime modulo 100000000, zero-padded to eight
        // digits by %08d, so a remainder of 123 gives 01000000123.
        String phone = String.format("010%08d", System.nanoTime() % 100000000);
        AppHost.http(API + "otp", "POST", null, "{\"phoneNumber\":\"" + phone + "\"}");
        // The code is read back through AppHost.smsOtp, so verification succeeds without a real
        // SMS being delivered.
        String verified = AppHost.http(API + "verifyOtp", "POST", null,
                "{\"phoneNumber\":\"" + phone + "\",\"otp\":\"" + AppHost.smsOtp(phone) + "\"}");
        // The replaceAll regex keeps only the word characters of the otpToken field in the verify
        // reply, which registration must present together with the same phone number.
        AppHost.http(API + "user/register", "POST", null, "{\"deviceId\":\"" + androidId + "_TALK_SECRET_ID\",\"gender\":\"female\","
                + "\"otpToken\":\"" + verified.replaceAll("(?s).*\"otpToken\":\"(\\w+)\".*", "$1") + "\",\"phoneNumber\":\"" + phone + "\"}");
        // setup runs create, start and resume, so the menu loads the registered user by itself.
        controller = Robolectric.buildActivity(MenuActivity.class).setup();
        menu = controller.get();
        TextView point = menu.findViewById(R.id.point);
        // Waits for both the 200 starting points in the header and the premium time-token config,
        // because the shop's rows and prices are built from that config.
        AppHost.await(() -> "200".equals(point.getText().toString())
                && PremiumFeaturesConfigData.getInstance().getTimeTokenConfigs() != null);
        secret = prefs("UserInfo").getString("Password", null);
    }

    /**
     * Mode 0 is MODE_PRIVATE, opening the same preference files the app writes, such as UserInfo.
     */
    private SharedPreferences prefs(String name) {
        return menu.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Returns the server's raw JSON for this user, used to check points and time remaining
     * independently of what the screen shows.
     */
    private String availability() throws Exception {
        return AppHost.http(API + "premium/availability", "GET", secret, null);
    }

    /** The shop as the header's cart opens it, once its rows are built from premium/config. */
    private ShopDialog shop() throws Exception {
        menu.findViewById(R.id.cartShop).performClick();
        ShopDialog shop = (ShopDialog) ShadowDialog.getLatestDialog();
        TableLayout items = shop.findViewById(R.id.shop_items);
        // The dialog appears before its rows exist; waiting for a first child keeps callers from
        // reading an empty table.
        AppHost.await(() -> items.getChildCount() > 0);
        return shop;
    }

    /** The buy button of a shop row (rows and divider lines alternate). */
    private static View buy(Dialog shop, int table, int row) {
        // Product row n sits at child 2n because a divider follows each row, so row 1 is child 2;
        // callers pass the product index, not the child index.
        return ((TableLayout) shop.findViewById(table)).getChildAt(2 * row).findViewById(R.id.item_button);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The drawer's first header view holds the drawer_* items that the tests click.
     */
    private View drawer() {
        return ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private Intent nextStarted(Activity activity) throws Exception {
        // Polls with peek so nothing is removed until a start exists, then takes that intent off
        // the queue so the next call sees the following start.
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void a11_shopListsProductsSellsATicketForPointsAndBillingIsUnpaid() throws Exception {
        loggedIn();
        ShopDialog shop = shop();
        AppHost.screenshot(shop.getWindow().getDecorView(), "shop-dialog");
        TableLayout points = shop.findViewById(R.id.shop_items), tickets = shop.findViewById(R.id.shop_items_ticket);
        // Row 0 of the points table is the free 200-point entry; child 2 is product row 1 and
        // child 8 is row 4, dividers sitting between them.
        assertEquals("200포인트", text(points.getChildAt(0), R.id.item_text_view));
        assertEquals("무료", text(points.getChildAt(0), R.id.item_price_text_view));
        // points products in their ordering, then the time tickets
        assertEquals("포인트 1,000포인트", text(points.getChildAt(2), R.id.item_text_view));
        assertEquals("포인트 10,000포인트", text(points.getChildAt(8), R.id.item_text_view));
        assertEquals("타임 티켓 30분 전환", text(tickets.getChildAt(0), R.id.item_text_view));
        assertEquals("150P", text(tickets.getChildAt(0), R.id.item_price_text_view));

        // Buying the first ticket for 150 of the 200 points must close the shop and leave 50
        // points.
        buy(shop, R.id.shop_items_ticket, 0).performClick();
        assertFalse(shop.isShowing());
        TextView point = menu.findViewById(R.id.point), ticket = menu.findViewById(R.id.timeTicket);
        AppHost.await(() -> "50".equals(point.getText().toString()));
        // Thirty minutes is 1800 seconds; requiring more than 1790 allows a few seconds of
        // countdown before the read. The text is passed as the failure message.
        assertTrue(ticket.getText().toString(), Long.parseLong(ticket.getText().toString()) > 1790);

        // 1 hour costs 300 points: refused on the device; a points product: Play Billing answers
        // "billing unavailable" here, so no purchase flow opens and nothing is credited
        buy(shop(), R.id.shop_items_ticket, 1).performClick();
        buy(shop(), R.id.shop_items, 1).performClick();
        // The sleep and idle let any late refusal or billing callback finish before the server's
        // state is read.
        Thread.sleep(500);
        AppHost.idle();
        // Unchanged server state, 50 points and 1800 seconds, shows that neither the refused
        // ticket nor the unpaid product changed the account.
        assertTrue(availability(), availability().matches(".*\"remainingPoints\":50,\"timeRemaining\":1800,.*"));
        assertEquals("50", point.getText().toString());
    }

    @Test
    public void a11_paidPurchaseIsCreditedByTheServerThenConsumed() throws Exception {
        loggedIn();
        // Row 1 of the points table is the 1,000-point product, matching the point_1000 purchase
        // built below.
        buy(shop(), R.id.shop_items, 1).performClick();
        // the real client, each consume noted with Play Billing's answer
        Field field = BillingManager.class.getDeclaredField("billingClient");
        field.setAccessible(true);
        List<String> consumed = new ArrayList<>();
        field.set(BillingManager.getInstance(), noting((BillingClient) field.get(BillingManager.getInstance()), consumed));
        // what Play reports for a paid "point_1000" (built here: there is no Play Store to pay)
        String token = "tok" + System.nanoTime();
        Purchase paid = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.belvelor.secret\",\"productId\":\"point_1000\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "signature");
        // Response code 0 is BillingResponseCode.OK, so BillingManager handles the single purchase
        // as a successful payment.
        BillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(paid));

        // Waits until consumeAsync has been called. The asserted answer is SERVICE_DISCONNECTED,
        // yet the server must already hold the credit, so crediting does not depend on the consume
        // succeeding.
        AppHost.await(() -> !consumed.isEmpty());
        assertEquals(token + " -> " + BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, consumed.get(0));
        // The 200 starting points plus the 1000 bought give 1200 on the server, which the header
        // shows with a grouping comma as 1,200.
        assertTrue(availability(), availability().contains("\"remainingPoints\":1200"));
        TextView point = menu.findViewById(R.id.point);
        AppHost.await(() -> "1,200".equals(point.getText().toString()));
    }

    /**
     * Every call goes straight to the real client except consumeAsync. Its callback first appends
     * "token -> response code" to consumed and then passes the same result and token to the
     * caller's listener.
     */
    private static BillingClient noting(BillingClient real, List<String> consumed) {
        return new BillingClient() {
            public int getConnectionState() { return real.getConnectionState(); }
            public BillingResult isFeatureSupported(String f) { return real.isFeatureSupported(f); }
            public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return real.launchBillingFlow(a, p); }
            public Purchase.PurchasesResult queryPurchases(String t) { return real.queryPurchases(t); }
            public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { real.acknowledgePurchase(p, l); }
            public void endConnection() { real.endConnection(); }
            public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) {
                real.launchPriceChangeConfirmationFlow(a, p, l);
            }
            public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { real.queryPurchaseHistoryAsync(t, l); }
            public void queryPurchasesAsync(String t, PurchasesResponseListener l) { real.queryPurchasesAsync(t, l); }
            public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { real.querySkuDetailsAsync(p, l); }
            public void startConnection(BillingClientStateListener l) { real.startConnection(l); }
            public boolean isReady() { return real.isReady(); }
            public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) {
                // Recording happens before forwarding, so the entry already exists when the app's
                // own consume handling runs.
                real.consumeAsync(p, (result, token) -> {
                    consumed.add(token + " -> " + result.getResponseCode());
                    l.onConsumeResponse(result, token);
                });
            }
        };
    }

    @Test
    public void a12_eachFreeChargeButtonOpensItsOfferwall() throws Exception {
        loggedIn();
        // The token the app stored is expected as the user id inside several of the offerwall
        // intents checked below.
        String token = prefs("UserInfo").getString("Token", null);
        // NASWall without the phone permissions asks for them and opens nothing
        shop().findViewById(R.id.free_charge3).performClick();
        // Exactly two permissions are requested. The loop drains every started activity and
        // requires each to be a permission request, so none of them can be mistaken for an
        // offerwall.
        assertEquals(2, shadowOf(menu).getLastRequestedPermission().requestedPermissions.length);
        for (Intent next; (next = shadowOf(menu).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
        // With both permissions granted, the third button can open its wall inside the loop below.
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);

        String[] labels = {"Adsync", "OHC", "NASWall", "Eltetec", "Ive", "Flex"};
        int[] buttons = {R.id.free_charge1, R.id.free_charge2, R.id.free_charge3, R.id.free_charge4, R.id.free_charge5, R.id.free_charge6};
        List<Intent> opened = new ArrayList<>();
        // A fresh shop is opened each round because every free-charge click must close it, which
        // the last assertion of the round checks.
        for (int i = 0; i < 6; i++) {
            ShopDialog shop = shop();
            Button button = shop.findViewById(buttons[i]);
            assertTrue(button.getText().toString(), button.getText().toString().contains(labels[i]));
            button.performClick();
            // nextStarted polls, so a start that happens after a posted step is still caught and
            // kept in button order.
            opened.add(nextStarted(menu));
            assertFalse(labels[i], shop.isShowing());
        }
        // The opened intents are checked in button order: explicit component classes for the
        // library walls, and the user token under each library's own extra key.
        assertEquals(com.brabelor.lib.AdSyncList.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(token, opened.get(0).getStringExtra("com.brabelor.uid_num"));
        assertEquals(com.zalnomex.ohccharge.OhcChargeActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals(token, opened.get(1).getStringExtra("etc2"));
        // the OHC list opens and stays up while its advertising id is read
        com.zalnomex.ohccharge.OhcChargeActivity ohc = Robolectric.buildActivity(com.zalnomex.ohccharge.OhcChargeActivity.class, opened.get(1)).setup().get();
        // 150 idle rounds 20 ms apart give about three seconds for the wall's background work,
        // including reading the advertising id.
        for (int i = 0; i < 150; i++, Thread.sleep(20)) AppHost.idle();
        assertFalse(ohc.isFinishing());
        assertTrue(((com.google.android.material.tabs.TabLayout) ohc.findViewById(com.zalnomex.ohccharge.R.id.z)).getTabCount() > 0);
        // A 36-character ADID is the length of a hyphenated UUID, showing the id was read and
        // saved in adInfo.
        assertTrue(ohc.getSharedPreferences("adInfo", 0).getString("ADID", "").length() == 36);
        // The third wall is a plain ACTION_VIEW of a web page that carries the token as its user
        // query parameter.
        assertEquals(Intent.ACTION_VIEW, opened.get(2).getAction());
        assertEquals("naswall.example", opened.get(2).getData().getHost());
        assertEquals(token, opened.get(2).getData().getQueryParameter("user"));
        assertEquals(com.eltetec.offerwall.ui.custom.basic.EltetecDefaultActivity.class.getName(), opened.get(3).getComponent().getClassName());
        assertEquals(kr.mibemex.offerwall_sdk.screens.ads.AdActivity.class.getName(), opened.get(4).getComponent().getClassName());
        assertEquals(net.torleza.sdk.FlexOfferwall.class.getName(), opened.get(5).getComponent().getClassName());
        assertEquals(token, opened.get(5).getStringExtra("userkey"));
    }

    /**
     * Returns the dialog shown last, which is the one the drawer's QnA item opened.
     */
    private Dialog qna() {
        drawer().findViewById(R.id.drawer_qna).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void a13_questionIsPostedAndItsAnswerRead() throws Exception {
        loggedIn();
        Dialog qna = qna();
        AppHost.screenshot(qna.getWindow().getDecorView(), "qna-dialog");
        // With no question posted yet, the answers list must show its empty-state layout after
        // loading.
        qna.findViewById(R.id.qnaList).performClick();
        assertFalse(qna.isShowing());
        AnswerDialog none = (AnswerDialog) ShadowDialog.getLatestDialog();
        AppHost.await(() -> none.findViewById(R.id.noDataLayout).getVisibility() == View.VISIBLE);
        none.dismiss();

        qna().findViewById(R.id.qnaRegi).performClick();
        QuestionDialog question = (QuestionDialog) ShadowDialog.getLatestDialog();
        // With the description still empty, the OK click must leave the dialog open.
        question.findViewById(R.id.okLayout).performClick();
        assertTrue(question.isShowing());
        String asked = "포인트가 안 들어왔어요 " + System.nanoTime();
        ((TextView) question.findViewById(R.id.desc)).setText(asked);
        question.findViewById(R.id.okLayout).performClick();
        assertFalse(question.isShowing());
        assertEquals("문의가 등록되었습니다.", ShadowToast.getTextOfLatestToast());
        // the support desk answers once the question has arrived
        AppHost.await(() -> {
            // The answer call cannot match until the question has reached the server, so it is
            // retried inside await until the reply counts one answered question. Checked
            // exceptions are rethrown as AssertionError because the lambda cannot throw them.
            try {
                return AppHost.http(API + "test/answer", "POST", null, "{\"question\":\"" + asked + "\",\"answer\":\"적립해 드렸습니다.\"}")
                        .contains("\"answered\":1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        qna().findViewById(R.id.qnaList).performClick();
        AnswerDialog answers = (AnswerDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = answers.findViewById(R.id.listView);
        AppHost.await(() -> list.getAdapter() != null);
        AppHost.screenshot(answers.getWindow().getDecorView(), "qna-answers");
        // The new question is the first row, and its answer starts collapsed.
        View row = list.getChildAt(0);
        assertEquals(asked, text(row, R.id.questionText));
        assertEquals(View.GONE, row.findViewById(R.id.answerLayout).getVisibility());
        row.performClick();
        // Idling the main looper for one second lets the work posted by the click finish before
        // the row is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppHost.screenshot(answers.getWindow().getDecorView(), "qna-answer-open");
        // Child 0 is fetched again after the click instead of reusing the earlier reference.
        View open = list.getChildAt(0);
        assertEquals(View.VISIBLE, open.findViewById(R.id.answerLayout).getVisibility());
        assertEquals("적립해 드렸습니다.", text(open, R.id.answerText));
    }

    @Test
    public void a14_drawerInvitesReviewsShowsVersionAndBackTwiceExits() throws Exception {
        loggedIn();
        drawer().findViewById(R.id.drawer_invite).performClick();
        // Invite wraps an ACTION_SEND of the plain-text store URL in a chooser with its own title.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("친구초대", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        drawer().findViewById(R.id.drawer_review).performClick();
        assertEquals(Uri.parse("market://details?id=com.belvelor.secret"), shadowOf(menu).getNextStartedActivity().getData());
        // without a store app the review opens the store's web page
        shadowOf(menu.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        drawer().findViewById(R.id.drawer_review).performClick();
        assertEquals(Uri.parse(STORE), shadowOf(menu).getNextStartedActivity().getData());

        drawer().findViewById(R.id.drawer_version).performClick();
        assertEquals("최신 버전입니다.", ShadowToast.getTextOfLatestToast());

        // The first back press only warns with a toast and keeps the activity; the second finishes
        // it.
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        assertEquals("뒤로가기 버튼 한번 더 누르시면 앱이 종료됩니다.", ShadowToast.getTextOfLatestToast());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void a15_settingsFromTheSystemsAppSettingsReachTheMainScreen() throws Exception {
        loggedIn();
        // A question posted straight to the server gives the answers popup something to list.
        AppHost.http(API + "qna/question", "POST", secret, "{\"question\":\"환불 되나요?\"}");
        // The main screen is paused and stopped so that settings runs as a separate activity on
        // top.
        controller.pause().stop();
        // the system's app info screen opens the app's settings entry
        Intent entry = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(menu.getPackageName());
        // The settings activity must be the first match for ACTION_APPLICATION_PREFERENCES in the
        // app's package.
        List<ResolveInfo> found = menu.getPackageManager().queryIntentActivities(entry, 0);
        assertEquals(SettingsActivity.class.getName(), found.get(0).activityInfo.name);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, entry).setup().get();
        ListView rows = settings.getListView();
        // Row 0 shows the gender registered as female and row 1 the 200 starting points.
        assertEquals("여성", row(rows, 0));
        assertEquals("200", row(rows, 1));

        // shop and answers popups
        click(rows, 3);
        // Row 3 opens a popup window, not a dialog, so it is read through Robolectric's latest
        // popup.
        View shop = shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("P 200", text(shop, R.id.points_value));
        assertEquals("타임 티켓 : 30분", text(shop, R.id.time_token_text_view_1));
        assertEquals("포인트 10000포인트", text(shop, R.id.shop_points_text_view_4));
        shop.findViewById(R.id.close_shop_button).performClick();
        click(rows, 4);
        PopupWindow answers = shadowOf(settings.getApplication()).getLatestPopupWindow();
        // The answers popup fills only after its request returns, so its text is awaited.
        AppHost.await(() -> text(answers.getContentView(), R.id.answers_text_view).contains("Your Query: 환불 되나요?"));
        answers.dismiss();
        // Row 5 shares the store link, which sits in the EXTRA_INTENT of the started chooser.
        click(rows, 5);
        assertEquals(STORE, ((Intent) shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));

        // theme blue, font level 2, a background colour
        click(rows, 7);
        Dialog theme = ShadowDialog.getLatestDialog();
        ((RadioButton) theme.findViewById(R.id.blue)).setChecked(true);
        theme.findViewById(R.id.theme_button).performClick();
        // Choosing radio four here must later give 18sp message input on the main screen.
        click(rows, 8);
        Dialog font = ShadowDialog.getLatestDialog();
        ((RadioButton) font.findViewById(R.id.four)).setChecked(true);
        font.findViewById(R.id.font_button).performClick();
        click(rows, 9);
        AlertDialog colours = (AlertDialog) ShadowDialog.getLatestDialog();
        AppHost.screenshot(colours.getWindow().getDecorView(), "settings-background");
        ColorPickerView picker = find(colours.getWindow().getDecorView(), ColorPickerView.class);
        // An ACTION_UP at 55% of the width and 10% of the height selects a colour on the picker.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                picker.getWidth() * 0.55f, picker.getHeight() * 0.1f, 0));
        int colour = picker.getSelectedColor();
        // 1 is also the fallback when reading Background, so a picked colour of 1 would let the
        // saved-value check pass without any save.
        assertTrue(colour != 1);
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals(colour, prefs("UserInfo").getInt("Background", 1));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // back on the main screen
        controller.restart().resume();
        AppHost.idle();
        EditText input = menu.findViewById(R.id.message_edit_text);
        // 18sp is converted with the display metrics of the xhdpi qualifier, density 2 at the
        // default font scale, giving 36 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, menu.getResources().getDisplayMetrics()), input.getTextSize(), 0.01);
        assertEquals(colour, ((android.graphics.drawable.ColorDrawable) menu.findViewById(R.id.chat_view).getBackground()).getColor());
        TypedValue primary = new TypedValue();
        // colorPrimary resolved from the current theme must equal app_blue after the blue theme
        // was chosen.
        menu.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(menu.getColor(R.color.app_blue), primary.data);
    }

    private static String row(ListView rows, int position) {
        // getView with a null convertView builds a fresh row, whose right-hand text is returned.
        return text(rows.getAdapter().getView(position, null, rows), R.id.text_right);
    }

    private static void click(ListView rows, int position) {
        // The clicked view is a newly built row, not one on screen, and the position doubles as
        // the id; idling afterwards runs whatever the click posted.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        AppHost.idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order: the root wins if it matches, otherwise the first match found
        // in a subtree; a leaf that does not match yields null.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void a16_newTokenReRegistersAndAMessageBecomesANotification() throws Exception {
        loggedIn();
        // as on a device: the Firebase provider starts with the app; the manifest's MESSAGING_EVENT service is the app's
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.belvelor.secret.firebaseinitprovider");
        // The MESSAGING_EVENT intent in the app's package must resolve first to the app's own
        // service.
        List<ResolveInfo> services = menu.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(menu.getPackageName()), 0);
        assertEquals(FirebaseInstanceIDService.class.getName(), services.get(0).serviceInfo.name);
        FirebaseInstanceIDService service = Robolectric.buildService(FirebaseInstanceIDService.class).create().get();
        List<String> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(menu).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));
        // Dropping the saved password means the new-token handling must re-register the device and
        // restore the same secret.
        prefs("UserInfo").edit().remove("Password").commit();

        // A NEW_TOKEN intent must save the token under regId in ah_firebase, restore the password
        // and broadcast registrationComplete exactly once with that token.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1"));
        assertEquals("fcm-token-1", prefs("ah_firebase").getString("regId", null));
        AppHost.await(() -> secret.equals(prefs("UserInfo").getString("Password", null)));
        assertEquals(Collections.singletonList("fcm-token-1"), broadcast);
        // The Firebase topic operation queue must gain an entry containing S!main after the token
        // arrives.
        AppHost.await(() -> prefs("com.google.android.gms.appid").getString("topic_operation_queue", "").contains("S!main"));

        // a notification message while the app is in front reaches onMessageReceived
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", "m" + System.nanoTime())
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "포인트 적립").putExtra("gcm.n.body", "무료 충전 포인트가 적립되었습니다."));
        NotificationManager manager = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        // The RECEIVE intent above sets gcm.n.e to 1 with a title and body, and the result is read
        // as notification id 0.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("포인트 적립", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("무료 충전 포인트가 적립되었습니다.", shown.extras.getString(Notification.EXTRA_TEXT));
        // The notification must name a channel that actually exists in the manager.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // Tapping the notification opens the MainActivity class named here, not the menu activity.
        assertEquals(com.zalnomex.ohccharge.MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void shopAndQnaCallsOfAUserTheServerDoesNotKnowReachTheirListenersAsFailures() throws Exception {
        // Only prepares a device and registers no user, so no request here carries a known
        // account.
        AppHost.prepare(Long.toHexString(System.nanoTime()));
        RChatService api = RChatServiceProvider.getService();
        // no user's secret: the stand-in answers 401
        Map<String, String> nobody = new HashMap<>();
        List<String> events = new ArrayList<>();
        ShopPointsHandler points = new ShopPointsHandler();
        // events gathers the listener calls recorded by the noting helper of the other test class.
        points.setListener(AppStartTest.noting(ShopPointsListener.class, events));
        api.shopPoints(new ShopPointsRequest(), nobody).enqueue(points.getResponseCallback());
        ShopTimeTokenHandler ticket = new ShopTimeTokenHandler();
        ticket.setListener(AppStartTest.noting(ShopTimeTokenListener.class, events));
        api.shopTimeToken(new ShopTimeTokenRequest(), nobody).enqueue(ticket.getResponseCallback());
        SendQuestionHandler question = new SendQuestionHandler();
        question.setListener(AppStartTest.noting(PostQuestionListener.class, events));
        api.postQuestion(new QuestionRequest(), nobody).enqueue(question.getResponseCallback());
        GetAnswersHandler answers = new GetAnswersHandler();
        answers.setListener(AppStartTest.noting(GetAnswersListener.class, events));
        api.getAnswers(nobody).enqueue(answers.getResponseCallback());
        // All four requests run asynchronously; waiting for four events and then sorting makes the
        // check independent of reply order.
        AppHost.await(() -> events.size() == 4);
        Collections.sort(events);
        // The question call reports through onQuestionPostFailed, and the shop and answers calls
        // through onRequestFailed.
        assertEquals(Arrays.asList("onQuestionPostFailed", "onRequestFailed", "onRequestFailed", "onRequestFailed"), events);
    }

    @Test
    public void shopLeftForAFreeChargeStopsItsCountdown() throws Exception {
        loggedIn();
        // Buying the first ticket starts the ticket time shown in the header.
        buy(shop(), R.id.shop_items_ticket, 0).performClick();
        TextView ticket = menu.findViewById(R.id.timeTicket);
        AppHost.await(() -> !"0".equals(ticket.getText().toString()));
        ShopDialog shop = shop();
        TextView time = shop.findViewById(R.id.time_value);
        // Waits until the shop's own time display has been filled from the ticket.
        AppHost.await(() -> time.getText().toString().startsWith(" 1"));
        // the Ive offerwall opens and the activity closes the shop
        shop.findViewById(R.id.free_charge5).performClick();
        assertFalse(shop.isShowing());
        // The text is captured after the shop closes; after 2.1 seconds and an idle, the same text
        // shows the closed shop's countdown no longer updates it.
        String shown = time.getText().toString();
        Thread.sleep(2100);
        AppHost.idle();
        assertEquals(shown, time.getText().toString());
    }
}
