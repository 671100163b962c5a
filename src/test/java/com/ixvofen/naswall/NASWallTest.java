/*
 * Tests the wall launcher and its advertising-id client under Robolectric, with a local server
 * started in setUp. open should start an ACTION_VIEW intent from the host activity, and
 * awaitStarted polls the main looper until it appears. fetchOnWorker runs the id fetch on a new
 * thread while idling the main looper, so main-thread work the fetch waits on can run. The second
 * test first shows the fetch refused on the main thread and failing without the store package,
 * then installs the store and a fake id-service binder, and checks that the id reaches the wall
 * URL.
 */
package com.ixvofen.naswall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Parcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NASWallTest {
    /**
     * Interface token the fake binder enforces on every transaction, so the client must write it
     * before any arguments.
     */
    private static final String SERVICE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        stubs.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // open starts the wall from this activity, so a set-up activity is needed to record the
        // started intent.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Init and open for a user open that user's wall page, which the stand-in serves with its offers */
    @Test
    public void openShowsTheUsersWallPage() throws Exception {
        NASWall.init(host, true);
        NASWall.open(host, "nas-user-1");
        Intent view = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("naswall.example", uri.getHost());
        assertEquals("nas-user-1", uri.getQueryParameter("user"));
        assertEquals("", uri.getQueryParameter("adid")); // no Play Store here
        String page = get(uri.toString());
        // The page text is the failure message; it must hold the test-mode label (init with true)
        // and the join link for offer 11 with its ampersand escaped.
        assertTrue(page, page.contains("테스트 모드") && page.contains("/join?user=nas-user-1&amp;offer=11"));
    }

    /** With a Play Store and an id service, the id and limit flag are read over the binder on a worker thread */
    @Test
    public void adInfoComesFromTheIdServiceOffTheMainThread() throws Exception {
        try {
            NASWallAdvertisingIdClient.fetchAdInfo(app);
            fail("main thread must be refused");
        } catch (IllegalStateException expected) {
        }
        // Without the store package the fetch throws NameNotFoundException, which fetchOnWorker
        // returns as its result.
        assertTrue(fetchOnWorker() instanceof PackageManager.NameNotFoundException);

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent bind = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Binding the service intent now yields this binder: code 1 answers the id, and any other
        // code answers 0 when the int sent is 1, else 1, which the assertion below sees as
        // tracking not limited.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.google.android.gms", "AdIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        data.enforceInterface(SERVICE);
                        reply.writeNoException();
                        if (code == 1) reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                        else reply.writeInt(data.readInt() == 1 ? 0 : 1);
                        return true;
                    }
                });
        NASWallAdvertisingIdClient.AdInfo info = (NASWallAdvertisingIdClient.AdInfo) fetchOnWorker();
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", info.getId());
        assertFalse(info.isLimitAdTrackingEnabled());

        // The next open runs with the store and the service in place, so the URL carries the fake
        // id, and init with false sets test to 0.
        NASWall.init(host, false);
        NASWall.open(host, "nas-user-2");
        Uri uri = awaitStarted().getData();
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", uri.getQueryParameter("adid"));
        assertEquals("0", uri.getQueryParameter("test"));
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each round; the
     * result or the thrown exception is returned, and null if nothing arrived in time.
     */
    private Object fetchOnWorker() throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                out.set(NASWallAdvertisingIdClient.fetchAdInfo(app));
            } catch (Exception e) {
                out.set(e);
            }
        });
        worker.start();
        for (int i = 0; i < 500 && out.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return out.get();
    }

    private Intent awaitStarted() throws InterruptedException {
        // Each round runs queued main-thread work before popping the next started intent; after
        // 500 rounds of 10 ms it fails.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    private static String get(String url) throws Exception {
        // Reads the whole body and decodes it as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
