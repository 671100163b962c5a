/*
 * End-to-end Robolectric tests of random chat. The app logs in with an account registered over
 * HTTP before the activity starts, then waits for a partner. Each Partner is a separate account
 * with its own XMPP connection; it asks the backend for pairing, reads the app's messages from a
 * queue and answers with JSON ChatMessage bodies. Tests cover pairing and leaving, text, pictures,
 * voice, the paid gender and radius filters and the distance exchange, checking both the views and
 * the server's point balance. Three shadow classes replace parts of MediaStore and MediaRecorder
 * for tests that need real pictures, a recorded file or a failing prepare.
 */
package com.belvelor.secret;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.belvelor.secret.UI.ChatFragmentsPagerAdapter;
import com.belvelor.secret.UI.FullScreenImage;
import com.belvelor.secret.UI.dialog.SuggestShopDialog;
import com.belvelor.secret.xmpp.model.ChatMessage;
import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.views.ChatView;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.AppHost;

/**
 * The app chats with a second user, played by a Smack client that signed up and asks for partners through the
 * stand-in backend like the app does. Screens of the chat go to target/screens/chat-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {
    private static final String API = "https://chat-backend.example/api/";
    /**
     * Uploads and downloads go to a separate API base, called with the partner's secret in the
     * same way.
     */
    private static final String FILES = "https://backend.example/api/";
    /**
     * One Gson shared by every partner for the JSON bodies of chat stanzas.
     */
    private static final Gson GSON = new Gson();
    /**
     * Every Partner adds itself here so tearDown can close its connection even when a test fails
     * midway.
     */
    private final List<Partner> partners = new ArrayList<>();
    private String secret;
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        String androidId = Long.toHexString(System.nanoTime());
        AppHost.prepare(androidId);
        // a fresh app process
        AppMetadata.partnerJid = null;
        AppMetadata.chatState = null;
        AppMetadata.genderFilter = AppMetadata.distanceFilter = "random";
        AppMetadata.startupRequested = false;
        // this device signed up before (another install), so the app logs in without OTP
        secret = signUp(androidId + "_TALK_SECRET_ID", "female");
        // System.out is teed: output still reaches the console while a copy is searched for the
        // app's log line.
        PrintStream console = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                seen.write(b);
            }
        }, true));
        // The finally restores System.out even if the activity or the wait throws.
        try {
            menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
            // logged in to chat, and the backend answered the startup call: the user waits for a partner
            AppHost.await(() -> seen.toString().contains("Startup Completed"));
        } finally {
            System.setOut(console);
        }
        // the first login's guide, closed as the user does
        menu.findViewById(R.id.dimCloseLayout).performClick();
    }

    @After
    public void tearDown() {
        // instantShutdown drops each connection at once, without waiting on a normal logout.
        for (Partner partner : partners) partner.xmpp.instantShutdown();
    }

    /** Signs a device up over HTTP (phone OTP as the stand-in's "SMS" gives it); returns its secret. */
    private static String signUp(String deviceId, String gender) throws Exception {
        // A random 010 number: nextInt gives 0 to 89999998, so the sum stays within 10000000 to
        // 99999998, always eight digits.
        String phone = "010" + (10000000 + new Random().nextInt(89999999));
        AppHost.http(API + "otp", "POST", null, "{\"phoneNumber\":\"" + phone + "\"}");
        String verified = AppHost.http(API + "verifyOtp", "POST", null,
                "{\"phoneNumber\":\"" + phone + "\",\"otp\":\"" + AppHost.smsOtp(phone) + "\"}");
        return field(AppHost.http(API + "user/register", "POST", null, "{\"deviceId\":\"" + deviceId + "\",\"gender\":\""
                + gender + "\",\"otpToken\":\"" + field(verified, "otpToken") + "\",\"phoneNumber\":\"" + phone + "\"}"), "secret");
    }

    private static String field(String json, String name) {
        // Reads one top-level string field; a missing field ends in a NullPointerException that
        // fails the test.
        return JsonParser.parseString(json).getAsJsonObject().get(name).getAsString();
    }

    /** The other user: signed up, logged in to the chat server, what it receives in an inbox. */
    private class Partner {
        final String secret;
        final XMPPTCPConnection xmpp;
        /**
         * Filled by the stanza listener on Smack's thread and drained by next on the test thread;
         * the blocking queue carries messages between them.
         */
        final BlockingQueue<ChatMessage> inbox = new LinkedBlockingQueue<>();
        /**
         * The app's JID, taken from the body of the partner's "connected" message. send needs it
         * to address the app.
         */
        String appJid;

        Partner(String gender) throws Exception {
            // nanoTime gives a fresh device ID per partner, with the same suffix the app's IDs
            // carry.
            String id = Long.toHexString(System.nanoTime()) + "_TALK_SECRET_ID";
            secret = signUp(id, gender);
            // Plain TCP on port 5222 with TLS disabled, logging in with the device ID and the
            // secret from registration.
            xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("chat-backend.example")
                    .setHostAddress(InetAddress.getByName("chat-backend.example")).setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setUsernameAndPassword(id, secret).build());
            // Only chat-type stanzas reach the inbox, each body parsed from JSON into a
            // ChatMessage.
            xmpp.addAsyncStanzaListener(s -> inbox.add(GSON.fromJson(((org.jivesoftware.smack.packet.Message) s).getBody(),
                    ChatMessage.class)), MessageTypeFilter.CHAT);
            // connect must finish before login; the partner is listed for teardown after login.
            xmpp.connect().login();
            partners.add(this);
        }

        String connect(String request) throws Exception {
            // "{}" asks for any partner, and lat and lon can be added for the distance tests. The
            // answer contains "waiting" when no pairing happened.
            return AppHost.http(API + "chat/connect", "POST", secret, request);
        }

        /** The next message of that type (the app works meanwhile). */
        ChatMessage next(String type) throws Exception {
            // Up to 500 rounds of letting the app run, then waiting 20 ms, about 10 s in all.
            // Messages of other types are taken off the queue and dropped.
            for (int i = 0; i < 500; i++) {
                AppHost.idle();
                ChatMessage m = inbox.poll(20, TimeUnit.MILLISECONDS);
                if (m != null && m.getType().equals(type)) return m;
            }
            throw new AssertionError("no " + type + " message");
        }

        void send(String type, String body) throws Exception {
            // The body is a ChatMessage serialized by the same Gson and sent to appJid as a
            // chat-type stanza.
            xmpp.sendStanza(xmpp.getStanzaFactory().buildMessageStanza().to(appJid)
                    .ofType(org.jivesoftware.smack.packet.Message.Type.chat).setBody(GSON.toJson(new ChatMessage(body, type))).build());
        }

        /** Uploads as the app does (upload URL, then PUT); the object id. */
        String upload(byte[] data, String type) throws Exception {
            // The answer holds an upload url and the objectId that the chat message then carries.
            String answer = AppHost.http(FILES + "upload/url", "GET", secret, null);
            HttpURLConnection put = (HttpURLConnection) new URL(field(answer, "url")).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.setRequestProperty("Content-Type", type);
            put.getOutputStream().write(data);
            // A status other than 200 fails the test here, before the app ever tries to fetch the
            // object.
            assertEquals(200, put.getResponseCode());
            return field(answer, "objectId");
        }

        byte[] download(String objectId) throws Exception {
            // The download URL is requested by object ID with the partner's secret, then fetched
            // with a plain GET.
            String answer = AppHost.http(FILES + "download/url?objectId=" + objectId, "GET", secret, null);
            try (InputStream in = new URL(field(answer, "url")).openStream()) {
                return in.readAllBytes();
            }
        }
    }

    /** A partner of that gender asks for one and is paired with the waiting app. */
    private Partner paired(String gender) throws Exception {
        Partner partner = new Partner(gender);
        // With the app already waiting, this request pairs them. The partner's "connected" message
        // carries the app's JID.
        partner.connect("{}");
        partner.appJid = partner.next("connected").getBody();
        AppHost.await(this::connected);
        return partner;
    }

    private boolean connected() {
        // Connected requires both the state field and the page's loading overlay being gone.
        return "connected".equals(AppMetadata.chatState) && page().findViewById(R.id.loadingLayout).getVisibility() == View.GONE;
    }

    private View page() {
        // Page 0 of the pager holds the chat under test.
        return ((ChatFragmentsPagerAdapter) ((ViewPager) menu.findViewById(R.id.view_pager)).getAdapter()).getPage(0);
    }

    private ChatView chatView() {
        return page().findViewById(R.id.chat_view);
    }

    private ListView list() {
        return (ListView) chatView().getChildAt(1);
    }

    private Message last() {
        ListView list = list();
        // Null when no bubble exists yet; otherwise the newest message, which the list keeps last.
        return list.getCount() == 0 ? null : (Message) list.getItemAtPosition(list.getCount() - 1);
    }

    /** The last bubble as drawn on screen. */
    private View lastBubble() {
        frames();
        // The row's last child is used as the bubble; the frames run first so layout has created
        // the rows.
        ViewGroup row = (ViewGroup) list().getChildAt(list().getChildCount() - 1);
        return row.getChildAt(row.getChildCount() - 1);
    }

    private void frames() {
        // Five 17 ms steps, about five 60 Hz frames, let pending layout and drawing run before
        // views are read.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    private void screenshot(String name) throws Exception {
        frames();
        AppHost.screenshot(menu.getWindow().getDecorView(), name);
    }

    private void awaitDisconnected() throws Exception {
        // Both the state and a final bubble with the disconnected text must appear; the connect
        // button must then be enabled.
        AppHost.await(() -> "disconnected".equals(AppMetadata.chatState) && last() != null
                && menu.getString(R.string.disconnected).equals(last().getText()));
        assertTrue(menu.connectButton.isEnabled());
    }

    private Dialog open(int icon) {
        page().findViewById(icon).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Joins every text in the latest dialog's window, or gives an empty string when no dialog
        // has been shown.
        return dialog == null ? "" : String.join(" ", AppHost.texts(dialog.getWindow().getDecorView()));
    }

    private long serverPoints() throws Exception {
        // The server's balance, which lets tests tell charged points from what the header merely
        // shows.
        return Long.parseLong(field(AppHost.http(API + "premium/availability", "GET", secret, null), "remainingPoints"));
    }

    private void awaitPoints(long points) throws Exception {
        TextView header = menu.findViewById(R.id.point);
        AppHost.await(() -> String.valueOf(points).equals(header.getText().toString()));
        assertEquals(points, serverPoints());
    }

    private void located(double lat, double lon) {
        // The permission, an enabled network provider and a last known location together give the
        // app a fix to read at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        LocationManager manager = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A single-colour JPEG at quality 90; the tests check only its dimensions.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void a4_pairedPartnerLeavesConnectButtonAndSwipeFindNewPartners() throws Exception {
        Partner partner = paired("male");
        // Right after pairing, the newest bubble is the connected notice and the connect button is
        // enabled.
        assertEquals(menu.getString(R.string.connected), last().getText());
        assertTrue(menu.connectButton.isEnabled());
        screenshot("chat-1-connected");

        // the partner leaves as its app does: it tells the user
        partner.send("disconnected", "partner_TALK_SECRET_ID");
        awaitDisconnected();

        // the connect button: the app waits, the partner asks again, they are paired
        menu.connectButton.performClick();
        // While the app waits, the button stays disabled until pairing completes.
        assertFalse(menu.connectButton.isEnabled());
        AppHost.await(() -> "waiting".equals(AppMetadata.chatState));
        partner.connect("{}");
        partner.next("connected");
        AppHost.await(this::connected);

        // swiping to the next page leaves this partner (told by the app) and waits for another
        ((ViewPager) menu.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The app tells the old partner it left, with its own device ID as the body, and resets
        // the partner JID to "NONE".
        assertTrue(partner.next("disconnected").getBody().endsWith("_TALK_SECRET_ID"));
        AppHost.await(() -> "waiting".equals(AppMetadata.chatState));
        assertEquals("NONE", AppMetadata.partnerJid);

        // paired again; now the partner leaves through the backend, which tells the user
        partner.connect("{}");
        partner.next("connected");
        AppHost.await(this::connected);
        // chat/cancel from the partner's side has the backend, not the partner, notify the app.
        AppHost.http(API + "chat/cancel", "POST", partner.secret, "{}");
        awaitDisconnected();

        // someone already waits: the connect button pairs at once, and a picture can be sent
        Partner waiting = new Partner("male");
        // This partner asks first and is left waiting, so the app's button press pairs them
        // straight away.
        assertTrue(waiting.connect("{}").contains("\"waiting\""));
        menu.connectButton.performClick();
        waiting.appJid = waiting.next("connected").getBody();
        AppHost.await(this::connected);
        page().findViewById(R.id.gallery_img_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        // This test runs without the Gallery shadow, and a picture still arrives at the partner as
        // an image message.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        waiting.next("image");
    }

    @Test
    public void a5_textGoesBothWays() throws Exception {
        Partner partner = paired("male");
        EditText input = page().findViewById(R.id.message_edit_text);
        input.setText("안녕하세요");
        page().findViewById(R.id.chat_send_button).performClick();
        assertEquals("안녕하세요", partner.next("text").getBody());
        // A sent message clears the input field.
        assertEquals("", input.getText().toString());
        // the keyboard's send key
        input.setText("어디 사세요?");
        // IME_ACTION_SEND from the keyboard sends just like the button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("어디 사세요?", partner.next("text").getBody());

        partner.send("text", "반가워요 :)");
        // isRight being false marks the bubble as the partner's.
        AppHost.await(() -> "반가워요 :)".equals(last().getText()) && !last().isRight());
        screenshot("chat-2-text");
    }

    /** The gallery's pictures as Android reads them (Robolectric's MediaStore hands back a blank 100x100 one). */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws java.io.IOException {
            // Decodes the stream the test registered for the URI, so the picture's real size and
            // pixels reach the app.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Test
    @Config(shadows = Gallery.class)
    public void a6_galleryPictureReachesPartnerAndPartnersPictureOpensFullScreen() throws Exception {
        Partner partner = paired("male");
        // The option button opens the attachment bar before the gallery button is pressed.
        page().findViewById(R.id.chat_option_button).performClick();
        page().findViewById(R.id.gallery_img_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // the gallery hands back a 640x480 photo (over 1 MB of pixels: sent scaled to 320 wide)
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new ByteArrayInputStream(jpeg(640, 480, Color.rgb(30, 136, 229))));
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        byte[] sent = partner.download(partner.next("image").getBody());
        // The partner downloads what the app uploaded and decodes it to check the width.
        assertEquals(320, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        AppHost.await(() -> last().getType() == Message.Type.PICTURE && last().isRight());

        // The partner's picture goes through the same upload path; only its object ID travels in
        // the chat.
        String id = partner.upload(jpeg(200, 150, Color.rgb(216, 27, 96)), "image/jpeg");
        partner.send("image", id);
        AppHost.await(() -> last().getType() == Message.Type.PICTURE && !last().isRight());
        screenshot("chat-3-picture");
        lastBubble().performClick();
        Intent full = shadowOf(menu).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), full.getComponent().getClassName());
        // The full-screen activity gets the object ID as the photo extra and loads the picture
        // itself, at its original 200 px width.
        assertEquals(id, full.getStringExtra("photo"));
        ImageView image = Robolectric.buildActivity(FullScreenImage.class, full).setup().get().findViewById(R.id.fullscreen_image);
        AppHost.await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** The microphone: Robolectric's MediaRecorder writes no file, this one leaves what it "heard" when stopped. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Fixed bytes, so the uploaded file can be compared byte for byte.
         */
        static final byte[] RECORDED = "recorded m4a".getBytes(StandardCharsets.UTF_8);

        @Implementation
        @Override
        protected void stop() {
            // The base stop keeps the shadow's state; the file is then written at the output path
            // the app gave the recorder.
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), RECORDED);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void a7_voiceRecordedAndSentAndPartnersVoicePlays() throws Exception {
        Partner partner = paired("male");
        page().findViewById(R.id.audio_img_btn).performClick();
        // first use: Android asks for the microphone and storage, the user allows, the recorder opens
        ShadowActivity.PermissionsRequest ask = shadowOf(menu).getLastRequestedPermission();
        // The recorder's permission request uses code 500, and the same code is fed back with both
        // permissions granted.
        assertEquals(500, ask.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        menu.onRequestPermissionsResult(500, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View action = popup.findViewById(R.id.multi_button);
        // Three presses of the popup's one button take the recording through to sending.
        action.performClick();
        action.performClick();
        action.performClick();
        assertArrayEquals(Microphone.RECORDED, partner.download(partner.next("audio").getBody()));
        assertTrue(last().getType() == Message.Type.AUDIO && last().isRight());

        // recorded again but cancelled: no bubble, nothing uploaded
        int bubbles = list().getCount();
        page().findViewById(R.id.audio_img_btn).performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Permissions are already granted, so the popup opens straight away; one press starts
        // recording before cancel.
        again.findViewById(R.id.multi_button).performClick();
        again.findViewById(R.id.cancel_button).performClick();
        // Cancelling adds no bubble.
        assertEquals(bubbles, list().getCount());

        byte[] voice = "partner m4a".getBytes(StandardCharsets.UTF_8);
        // The partner's voice is uploaded as audio/MPA and its object ID sent in an audio message.
        partner.send("audio", partner.upload(voice, "audio/MPA"));
        AppHost.await(() -> last().getType() == Message.Type.AUDIO && !last().isRight());
        // The app has saved the partner's audio to a local file whose bytes match the upload.
        assertArrayEquals(voice, Files.readAllBytes(new File(last().getAudio().getPath()).toPath()));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player reports 1500 ms of media, and each shadow is collected so its state can be
        // checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        lastBubble().performClick();
        // Tapping the bubble starts the first player created.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void a8_genderFilterPaysItsPointsOrSuggestsTheShop() throws Exception {
        // foreigner costs 300 of the 200 points: the shop is suggested and the filter falls back to random
        Dialog gender = open(R.id.gender);
        gender.findViewById(R.id.foreigner_gender).performClick();
        gender.findViewById(R.id.gender_connect_button).performClick();
        // The shop dialog replaces the gender dialog, and the filter is left as it was.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SuggestShopDialog);
        assertEquals("random", AppMetadata.genderFilter);

        // male costs 100: a waiting woman is passed over, the next man is taken
        Dialog male = open(R.id.gender);
        male.findViewById(R.id.male_gender).performClick();
        male.findViewById(R.id.gender_connect_button).performClick();
        // The dialog closes once the filter is bought.
        AppHost.await(() -> !male.isShowing());
        // A female partner asking now is left waiting instead of being paired with the app.
        assertTrue(new Partner("female").connect("{}").contains("\"waiting\""));
        Partner partner = new Partner("male");
        partner.connect("{}");
        partner.next("connected");
        AppHost.await(this::connected);
        // The chat view's male icon shows the active filter, and 200 less 100 leaves 100 on both
        // header and server.
        assertEquals(View.VISIBLE, chatView().maleFilterIcon.getVisibility());
        awaitPoints(100);
    }

    @Test
    public void a9_radiusFilterPairsWithinItsKilometresForItsPoints() throws Exception {
        // Puts the app's position in Seoul for the distance checks that follow.
        located(37.5665, 126.9780);
        Dialog radius = open(R.id.radius);
        // The first radius option is bought; its icon appears once paired.
        radius.findViewById(R.id.radius_option_1).performClick();
        radius.findViewById(R.id.radius_connect_button).performClick();
        AppHost.await(() -> !radius.isShowing());
        // Busan is 325 km away, Guri 14 km
        assertTrue(new Partner("male").connect("{\"lat\":35.1796,\"lon\":129.0756}").contains("\"waiting\""));
        Partner partner = new Partner("male");
        partner.connect("{\"lat\":37.5943,\"lon\":127.1296}");
        partner.next("connected");
        AppHost.await(this::connected);
        assertEquals(View.VISIBLE, chatView().distance30FilterIcon.getVisibility());
        // The radius filter also costs 100 of the 200 points.
        awaitPoints(100);
    }

    @Test
    public void a10_distanceRequestAcceptedShowsKmDeclinedSaysSoIncomingOneIsAnswered() throws Exception {
        Partner partner = paired("male");
        located(37.5665, 126.9780);
        // the partner shares its location: the distance in km, 50 points
        open(R.id.distacne).findViewById(R.id.confirm_distance_button).performClick();
        partner.next("confirm-distance");
        // Latitude and longitude travel as one comma-separated body.
        partner.send("location", "37.5943,127.1296");
        AppHost.await(() -> dialogText().contains(" km"));
        // The figure is cut from the dialog text after a colon and before " km". Seoul to Guri is
        // about 14 km, checked within 1 km.
        double km = Double.parseDouble(dialogText().replaceAll(".*: ([0-9.]+) km.*", "$1"));
        assertEquals(14.0, km, 1.0);
        // Header and server both settle at 150.
        awaitPoints(150);

        // declined: said so, nothing charged
        open(R.id.distacne).findViewById(R.id.confirm_distance_button).performClick();
        partner.next("confirm-distance");
        partner.send("location", "declined");
        AppHost.await(() -> dialogText().contains(menu.getString(R.string.confirm_declined_desc)));
        // The server still holds 150.
        assertEquals(150, serverPoints());

        // the partner asks: the user accepts and its location goes to the partner
        partner.send("confirm-distance", "partner");
        AppHost.await(() -> dialogText().contains(menu.getString(R.string.confirm_distance_desc)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app answers with its last known fix; 126.9780 reads as 126.978, as Java prints that
        // double.
        assertEquals("37.5665,126.978", partner.next("location").getBody());
    }

    @Test
    @Config(shadows = Gallery.class)
    public void picturesTooTallEvenScaledAreRefused() throws Exception {
        Partner partner = paired("male");
        page().findViewById(R.id.gallery_img_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(menu).getNextStartedActivityForResult();
        // 200x2000 scales to 320x3200: still over 1 MB of pixels
        Uri photo = Uri.parse("content://media/external/images/media/8");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(photo, new ByteArrayInputStream(jpeg(200, 2000, Color.GRAY)));
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // The refused picture opens a dialog whose text starts with Large Image. No bubble is
        // added and nothing reaches the partner.
        assertTrue(dialogText(), dialogText().startsWith("Large Image"));
        assertEquals(menu.getString(R.string.connected), last().getText());
        assertTrue(partner.inbox.isEmpty());
    }

    @Test
    public void distanceAcceptedWithoutALocationFixIsSentAsDeclined() throws Exception {
        Partner partner = paired("male");
        // location on, but no fix yet
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) menu.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        partner.send("confirm-distance", "partner");
        AppHost.await(() -> dialogText().contains(menu.getString(R.string.confirm_distance_desc)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no fix, the app sends the declined string instead of coordinates.
        assertEquals(menu.getString(R.string.declined), partner.next("location").getBody());
    }

    @Test
    public void distanceAskedWithoutAFixEndsItsCountdownAndLocationUpdates() throws Exception {
        // premium time left; location on, but no fix yet
        com.belvelor.secret.data.PremiumFeaturesData premium = com.belvelor.secret.data.PremiumFeaturesData.getInstance();
        // Ten minutes of premium time starting now give the distance dialog a countdown to show.
        premium.setStartTime(System.currentTimeMillis());
        premium.setDurationSeconds(600);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Dialog distance = open(R.id.distacne);
        TextView time = distance.findViewById(R.id.time_value);
        // Waits until the countdown text has been set; the app starts it with a space.
        AppHost.await(() -> time.getText().toString().startsWith(" "));
        distance.findViewById(R.id.confirm_distance_button).performClick();
        assertFalse(distance.isShowing());
        // Without a fix, the dialog closes and no location updates are requested.
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        String shown = time.getText().toString();
        Thread.sleep(2100);
        AppHost.idle();
        // The duration is cleared after the wait; the shown text must not have changed.
        premium.setDurationSeconds(0);
        assertEquals(shown, time.getText().toString());
    }

    /** The microphone the popup holds; on storage it cannot write, prepare fails as Android's does. */
    @Implements(MediaRecorder.class)
    public static class HeldMicrophone extends ShadowMediaRecorder {
        /**
         * The recorder most recently given an audio source, kept so the test can read its state.
         */
        static HeldMicrophone last;
        /**
         * When true, prepare fails like a recorder whose output cannot be written.
         */
        static boolean readOnly;

        @Implementation
        @Override
        protected void setAudioSource(int source) {
            last = this;
            super.setAudioSource(source);
        }

        @Implementation
        @Override
        protected void prepare() {
            // raise lets a checked IOException leave a method that declares none, as the real
            // prepare throws it.
            if (readOnly) HeldMicrophone.<RuntimeException>raise(new java.io.IOException("read-only"));
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable e) throws T {
            // The cast to T is erased at runtime, so the original exception is thrown unchanged.
            throw (T) e;
        }
    }

    private android.widget.PopupWindow recording() {
        page().findViewById(R.id.audio_img_btn).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Opens the recorder popup and presses its button once, which starts recording.
        popup.getContentView().findViewById(R.id.multi_button).performClick();
        return popup;
    }

    @Test
    @Config(shadows = HeldMicrophone.class)
    public void voiceRecorderLetsTheMicrophoneGoOnCancelAtTheLimitAndOnStorageItCannotWrite() throws Exception {
        paired("male");
        // Granting up front means the popup opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // cancelled while recording
        recording().getContentView().findViewById(R.id.cancel_button).performClick();
        // Cancelling releases the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, HeldMicrophone.last.getState());

        // stopped at the ten-second limit: the timer stops ticking too
        recording();
        // Eleven seconds of looper time go past the limit. An empty schedule afterwards means no
        // tick remains.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        // storage it cannot write: the popup closes as on cancel
        HeldMicrophone.readOnly = true;
        android.widget.PopupWindow failed = recording();
        // The flag is cleared right away, so only this one recording fails.
        HeldMicrophone.readOnly = false;
        assertFalse(failed.isShowing());
    }
}
