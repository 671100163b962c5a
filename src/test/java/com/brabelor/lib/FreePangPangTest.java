/*
 * Tests the FreePangPang detail screen and its WebView. The first test opens it as the list does
 * for ad 101 and checks the URL it builds. It then fetches that page and feeds each app_cmd alert
 * in it to the WebChromeClient, checking the JavaScript answer, market intent or finish that each
 * command causes. The second test reports a host-lookup error and a page finish by hand. It then
 * sends an intent command for an installed package that has no launch activity and expects nothing
 * to start and the screen to stay open.
 */
package com.brabelor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FreePangPangTest {

    @Test
    public void detailPageOpensForTheAdAndItsCommandsAreHandled() throws Exception {
        stubs.StubServer.start();
        // ad-9 is the value the advertising_id command must hand back to the page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_adver_id", "ad-9").commit();
        // as AdSyncList.startDetailWeb opens it for ad 101
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreePangPang.class)
                .putExtra("com.brabelor.det_url", "https://partner.offerwall.example/partner/api_main.php?partner_id=1201&market=G&ad_no=101")
                .putExtra("com.brabelor.cust_id", "c-1").putExtra("com.brabelor.uid_num", "c-1").putExtra("com.brabelor.ad_no", 101);
        FreePangPang detail = Robolectric.buildActivity(FreePangPang.class, intent).setup().get();
        // The WebView is the first child of the content view's first child, so this cast depends
        // on that nesting.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // Compared with det_url, cust_id from the extra is added after partner_id, sdk_ver and
        // sdk_os follow market, and title_bar_color is appended after ad_no.
        assertEquals("https://partner.offerwall.example/partner/api_main.php?partner_id=1201&cust_id=c-1&market=G"
                + "&sdk_ver=5.4.1&sdk_os=A&ad_no=101&title_bar_color=37474F", url);

        // the page as the WebView gets it; its script and buttons send these alerts in this order
        String page;
        // The page is fetched here with a plain GET, since the WebView under Robolectric records
        // URLs but loads nothing.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> commands = new ArrayList<>();
        // Matches alert( followed by an optional backslash and a quote, then captures from
        // app_cmd> up to the next quote or backslash. This way alerts written with escaped quotes
        // inside script strings are found as well.
        Matcher m = Pattern.compile("alert\\(\\\\?\"(app_cmd>[^\"\\\\]*)").matcher(page);
        while (m.find()) commands.add(m.group(1));
        assertEquals(5, commands.size());
        // One no-op JsResult is shared by every alert, so the callback ignores how each alert is
        // dismissed.
        JsResult result = new JsResult(r -> { });

        for (String command : commands) {
            // Calling onJsAlert directly runs the same handler the page's alerts would reach.
            shadowOf(web).getWebChromeClient().onJsAlert(web, url, command, result);
            if (command.contains("action=advertising_id")) {
                // The id goes back to the page by loading a javascript: URL that calls
                // setAdvertisingID.
                assertEquals("javascript:setAdvertisingID('ad-9');", shadowOf(web).getLastLoadedUrl());
            } else if (command.contains("action=market")) {
                Intent market = shadowOf(detail).getNextStartedActivity();
                assertEquals("market://details?id=com.example.puzzlepang", market.getDataString());
            } else if (command.contains("action=installed")) {
                // No package was installed in this test, and the page gets false through
                // confirm_coupon.
                assertEquals("javascript:confirm_coupon(false);", shadowOf(web).getLastLoadedUrl());
            }
        }
        // close is the fifth and last command, so the finish is checked only after all the others
        // ran.
        assertTrue(commands.get(4).endsWith("action=close"));
        assertTrue(detail.isFinishing());
    }

    /** a load that fails before it started, then the page's "intent" command for an installed app without a launch screen */
    @Test
    public void loadErrorAndAnAppWithoutLaunchScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreePangPang.class)
                .putExtra("com.brabelor.det_url", "https://partner.offerwall.example/partner/api_main.php?partner_id=1201&market=G&ad_no=101");
        FreePangPang detail = Robolectric.buildActivity(FreePangPang.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The error and then the finish are delivered in the order a failed load produces them.
        // Neither may throw, and the activity must stay open.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);

        PackageInfo widget = new PackageInfo();
        widget.packageName = "com.example.widget";
        // The PackageInfo declares no activities, so the package has no launch intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(widget);
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "app_cmd>action=intent&package_name=com.example.widget", new JsResult(r -> { }));
        // Even though the package is installed, the intent command starts nothing and leaves the
        // screen open, unlike close.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }
}
