/*
 * Drives the offerwall's activities and its embedded fragment through Robolectric, against the
 * server that stubs.StubServer starts before each test, and asserts on the lists, dialogs and
 * alerts they produce. Robolectric only records the activities that code starts, so each test
 * takes the started intent from a shadow and builds the next screen (EventDialog, ResultDialog,
 * InquiryDialog, InquiryInsert) from it. Work posted back to the UI runs on the main looper, so
 * the helpers idle that looper and poll with waitFor until a view, record or alert appears.
 * RecyclerViews are measured and laid out by hand before rows are fetched by adapter position.
 */
package com.zalnomex.ohccharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zalnomex.ohccharge.fragment.FirstFragment;
import com.zalnomex.ohccharge.fragment.SecondFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The offerwall's jobs against the stand-in OHC servers. */
@RunWith(RobolectricTestRunner.class)
public class OhcChargeTest {
    @Before
    public void server() throws Exception {
        // Each test also uses an id of its own, because a join under one id changes the lists
        // later shown for that id, as anOfferJoinedEarlierIsLeftOutOfTheNextList shows.
        stubs.StubServer.start();
    }

    @Test
    public void offerScreenBuildsTabsAndListsFromTheServedDesign() {
        OhcChargeActivity activity = open("o1");
        TabLayout tabs = activity.findViewById(R.id.z);
        assertEquals(4, tabs.getTabCount());
        assertEquals("설치형", tabs.getTabAt(1).getText().toString());
        assertEquals("무료 충전소", ((TextView) activity.findViewById(R.id.T)).getText().toString());
        // all six Android offers (the iOS one is skipped) plus header and footer; the install tab has CPI and CPE
        assertEquals(8, page(activity, FirstFragment.class).getAdapter().getItemCount());
        assertEquals(4, page(activity, SecondFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void sampleHostEmbedsTheOfferwallAsAFragment() {
        MainActivity main = embed("media-o2");
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        // the sample user is a man of 18: the survey for women in their twenties is left out
        assertEquals(7, page(main, FirstFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void sampleHostStartsTheOfferScreenWithItsUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.C)).setText("media-o3");
        main.findViewById(R.id.Q).performClick();
        // The media id in the started intent is the text typed into C, while etc2 is filled in by
        // the host whatever was typed.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OhcChargeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("media-o3", started.getStringExtra("mId"));
        assertEquals("sampleuser01", started.getStringExtra("etc2"));
    }

    @Test
    public void headerSwitchesTheListStyle() {
        OhcChargeActivity activity = open("o4");
        RecyclerView list = page(activity, FirstFragment.class);
        assertEquals(1, list.getAdapter().getItemViewType(1)); // basic
        // Position 0 is the header row, so the click goes to its b view; page() is called again
        // afterwards, so the view type is read only after the looper has run the switch.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.b).performClick();
        idle();
        assertEquals(0, page(activity, FirstFragment.class).getAdapter().getItemViewType(1)); // big
    }

    @Test
    public void joinOpensTheLandingPageAndConfirmPaysTheInstalledApp() {
        OhcChargeActivity activity = open("o5");
        // join has already waited for the dialog to finish, and the landing intent is read from
        // the dialog's shadow because the dialog is what started it.
        EventDialog join = join(activity, 1);
        assertEquals("market://details?id=com.example.starpuzzle", shadowOf(join).getNextStartedActivity().getDataString());

        // Once the package is installed, the same offer's dialog is opened afresh and its y click
        // is answered with the reward alert.
        install("com.example.starpuzzle");
        EventDialog confirm = openEvent(activity, 1);
        assertEquals("확인", ((TextView) confirm.findViewById(R.id.y)).getText().toString());
        confirm.findViewById(R.id.y).performClick();
        assertEquals("리워드 지급되었습니다.", waitForAlert());
    }

    @Test
    public void joiningTwiceIsRefusedAndTheOfferLeavesTheList() {
        OhcChargeActivity activity = open("o5b");
        join(activity, 3); // the newsletter (CPA)
        openEvent(activity, 3).findViewById(R.id.y).performClick();
        assertEquals("이미 참여하셨거나, 이벤트 참여 대상자가 아닙니다", waitForAlert());
        // After the refusal the first page has 7 rows, where
        // offerScreenBuildsTabsAndListsFromTheServedDesign sees 8.
        assertEquals(7, page(activity, FirstFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void rewardsListShowsThePaidOffer() {
        OhcChargeActivity activity = open("o6");
        // Unlike join(), this first click, made before the install, is waited out by polling the
        // cpi_event table for 1001 rather than by the dialog finishing.
        openEvent(activity, 1).findViewById(R.id.y).performClick();
        waitFor(() -> new DbHelper(activity).queryEventIds("cpi_event").contains("1001"));
        install("com.example.starpuzzle");
        openEvent(activity, 1).findViewById(R.id.y).performClick();
        waitForAlert();

        RecyclerView list = page(activity, FirstFragment.class);
        // The last adapter position is the footer row; its H view starts ResultDialog, which is
        // built here from the recorded intent.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.H).performClick();
        ResultDialog result = Robolectric.buildActivity(ResultDialog.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The rewards adapter can still be null right after setup, so the test waits for it before
        // laying the list out and reading row 0.
        waitFor(() -> ((RecyclerView) result.findViewById(R.id.O)).getAdapter() != null);
        RecyclerView rewards = result.findViewById(R.id.O);
        layout(rewards);
        assertEquals(1, rewards.getAdapter().getItemCount());
        assertEquals("500P", ((TextView) rewards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.P)).getText().toString());
    }

    @Test
    public void inquiryIsAcceptedUntilTheServersDailyLimit() {
        OhcChargeActivity activity = open("o7");
        // The record is written directly, so the picker opened from the footer's p view has a row
        // 0 to click.
        new DbHelper(activity).insertEvent("inquiry_event", "1003", "뉴스레터 구독하기");
        RecyclerView list = page(activity, FirstFragment.class);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.p).performClick();
        InquiryDialog pick = Robolectric.buildActivity(InquiryDialog.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView joined = pick.findViewById(R.id.w);
        layout(joined);
        joined.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The form intent is taken from the application's shadow and reused for every send below,
        // and each send builds a new InquiryInsert from it.
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        assertEquals("문의가 완료 되었습니다.", sendInquiry(form, "사용 중 적립이 안 됐어요"));
        // After the first accepted inquiry the 1003 record is gone from inquiry_event, yet the
        // same form intent still goes through twice more.
        assertTrue(new DbHelper(activity).queryEventIds("inquiry_event").isEmpty());
        sendInquiry(form, "다시 문의합니다");
        sendInquiry(form, "세 번째 문의");
        // Sends one to three are accepted and the fourth gets the limit alert; the results of the
        // second and third are read but not checked.
        assertEquals("동일 이벤트는 1일 3회로 문의하기가 제한됩니다.", sendInquiry(form, "네 번째 문의"));
    }

    @Test
    public void inquiryWithoutContentIsRefusedBeforeSending() {
        open("o7b");
        // The form intent is built by hand with eId and eventName extras, and content is the only
        // field that sendInquiry leaves blank.
        Intent form = new Intent(RuntimeEnvironment.getApplication(), InquiryInsert.class).putExtra("eId", "1003").putExtra("eventName", "뉴스레터 구독하기");
        assertEquals("문의내용을 입력해 주세요.", sendInquiry(form, ""));
    }

    @Test
    public void aMissingMediaIdIsToldAndItsRefusedListsEndInTheNetworkAlert() {
        // the host leaves the media id out: the SDK says so and asks anyway, and the servers refuse the lists
        Robolectric.buildActivity(OhcChargeActivity.class, new Intent(RuntimeEnvironment.getApplication(), OhcChargeActivity.class)).setup();
        String noId = "ohc_mId 또는 ohc_uId값은 필수로 전달주셔야 합니다.", network = "네트워크 오류가 발생하여 이벤트를 불러오지 못했습니다.";
        // The list comparison checks order as well as text: first the missing-id alert, then the
        // network alert.
        assertEquals(Arrays.asList(noId, network), alerts(2));
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.R).performClick();
        // Shown dialogs build up within a test, so after the host's R click with no text set on C,
        // the expected list holds the two earlier alerts and the same two again.
        assertEquals(Arrays.asList(noId, network, noId, network), alerts(4));
    }

    @Test
    public void anOfferJoinedEarlierIsLeftOutOfTheNextList() {
        // the stand-in answers the join lookup after the offer list
        join(open("o10"), 3);
        // open() puts media- before its argument, so open("o10") and embed("media-o10") share a
        // media id. Each pair joins position 3 and then builds a fresh screen, whose first page
        // drops from 8 to 7 rows in the activity and from 7 to 6 in the embedded host.
        assertEquals(7, page(open("o10"), FirstFragment.class).getAdapter().getItemCount());
        join(embed("media-o10"), 3);
        assertEquals(6, page(embed("media-o10"), FirstFragment.class).getAdapter().getItemCount());
    }

    @Test
    public void anEmbeddedListReplacedBeforeItsAnswerShowsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.C)).setText("media-o11");
        main.findViewById(R.id.R).performClick();
        idle();
        // currentFragment is read after the first click has been idled, so it holds the fragment
        // that the second click replaces.
        OhcChargeFragment replaced = OhcChargeFragment.currentFragment;
        main.findViewById(R.id.R).performClick(); // tapped again before the list came
        waitFor(() -> replaced.disposable.isDisposed());
        waitFor(() -> main.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        // Waiting on the replaced fragment's disposable and on the progress view leaves time for a
        // late reply, yet no alert may have been shown by then.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aJoinAnsweredAfterItsDialogClosedShowsNothing() {
        OhcChargeActivity activity = open("o12");
        join(activity, 3);
        page(activity, FirstFragment.class).findViewHolderForAdapterPosition(3).itemView.performClick();
        // A controller is kept here, unlike in openEvent, so that this dialog can be paused,
        // stopped and destroyed after the clicks on y and g.
        ActivityController<EventDialog> again = Robolectric.buildActivity(EventDialog.class, shadowOf(activity).getNextStartedActivity()).setup();
        again.get().findViewById(R.id.y).performClick(); // joined already: the answer is E05
        again.get().findViewById(R.id.g).performClick();
        again.pause().stop().destroy();
        waitFor(again.get().requestDisposable::isDisposed);
        // The extra idle runs whatever was still queued on the main looper, so an alert posted
        // before disposal would already be visible to the check.
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pagesMadeAgainShowEachOfferOnce() {
        OhcChargeActivity activity = open("o13");
        FragmentManager fm = activity.getSupportFragmentManager();
        // each page's view is made again on the same page, as a detach and attach does
        for (Fragment page : fm.getFragments()) {
            fm.beginTransaction().detach(page).commitNow();
            fm.beginTransaction().attach(page).commitNow();
        }
        // The counts match offerScreenBuildsTabsAndListsFromTheServedDesign, so making a page's
        // view again does not add its offers a second time.
        assertEquals(8, page(activity, FirstFragment.class).getAdapter().getItemCount());
        assertEquals(4, page(activity, SecondFragment.class).getAdapter().getItemCount());
    }

    // ---- helpers ----

    private static OhcChargeActivity open(String user) {
        // The user string is used twice: with the media- prefix as mId, and unchanged as etc2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OhcChargeActivity.class)
                .putExtra("mId", "media-" + user).putExtra("etc2", user).putExtra("etc3", "http://charge-callback.example/point/ohc");
        OhcChargeActivity activity = Robolectric.buildActivity(OhcChargeActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.d).getVisibility() == View.GONE);
        return activity;
    }

    /** The sample host with the offerwall embedded for the media id. */
    private static MainActivity embed(String mId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.C)).setText(mId);
        main.findViewById(R.id.R).performClick();
        // The null check comes first because progress_layout belongs to the embedded fragment's
        // view, which may not exist yet right after the click.
        waitFor(() -> main.findViewById(R.id.progress_layout) != null && main.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        return main;
    }

    /** The messages of the first count alerts shown. */
    private static List<String> alerts(int count) {
        // Waits until at least count dialogs have been shown, then returns the message of every
        // dialog shown so far, each cast to AlertDialog.
        waitFor(() -> ShadowDialog.getShownDialogs().size() >= count);
        List<String> messages = new ArrayList<>();
        for (Dialog alert : ShadowDialog.getShownDialogs()) messages.add(shadowOf((AlertDialog) alert).getMessage().toString());
        return messages;
    }

    private static RecyclerView page(FragmentActivity activity, Class<? extends Fragment> type) {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of the given class is used, and its list is laid out before
            // return so callers can fetch view holders by position. An AssertionError ends the
            // test when no such page exists.
            if (type.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                layout(list);
                return list;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Taps the row at position of the first tab, as a user does, and opens the offer's dialog. */
    private static EventDialog openEvent(FragmentActivity activity, int position) {
        page(activity, FirstFragment.class).findViewHolderForAdapterPosition(position).itemView.performClick();
        return Robolectric.buildActivity(EventDialog.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** Joins the offer at position of the first tab; the dialog closes on the answer. */
    private static EventDialog join(FragmentActivity activity, int position) {
        EventDialog dialog = openEvent(activity, position);
        // Callers get the finished dialog, whose shadow still holds the intent that the dialog
        // started.
        dialog.findViewById(R.id.y).performClick();
        waitFor(dialog::isFinishing);
        return dialog;
    }

    private static String sendInquiry(Intent form, String content) {
        InquiryInsert insert = Robolectric.buildActivity(InquiryInsert.class, form).setup().get();
        ((EditText) insert.findViewById(R.id.U)).setText("홍길동");
        ((EditText) insert.findViewById(R.id.j)).setText("hong@mail.example");
        ((EditText) insert.findViewById(R.id.E)).setText("010-1234-5678");
        ((EditText) insert.findViewById(R.id.h)).setText(content);
        // Resetting before the click makes the returned alert belong to this send and not to an
        // earlier one.
        ShadowAlertDialog.reset();
        insert.findViewById(R.id.x).performClick();
        return waitForAlert();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with Robolectric's package manager, so package lookups made
        // afterwards find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static String waitForAlert() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing the latest alert makes the next waitForAlert wait for a new alert instead of
        // returning this one again.
        ShadowAlertDialog.reset();
        return shadowOf(alert).getMessage().toString();
    }

    private static void layout(RecyclerView list) {
        // An exact 720 by 4000 pixel measure and layout makes the RecyclerView create view holders
        // for the rows that fit in that height; without it, findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for up to 15 s, idling the main looper before each check so that
        // posted work can run. The condition gets one more check after the deadline passes, and
        // then fail throws an AssertionError. The method is package-private so that OhcDeviceTest
        // can use it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
