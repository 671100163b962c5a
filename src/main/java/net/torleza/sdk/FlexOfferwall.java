/*
 * Shows a full-screen WebView that posts to the offerwall URL and lets the page call native code
 * through a JavaScript object named "flexjs". initOfferwall builds the layout, registers a
 * package-added receiver, reports saved installs, starts an install-referrer connection and then
 * loads the page. onCreate and onNewIntent both run it after reading the flexcode, ScreenMode and
 * userkey extras. Bridge calls arrive off the main thread, so dialog and close work is posted to
 * mHandler, and the identifier getters check pageUrl, which the WebViewClient updates at each page
 * start. Pause, resume, back-key and permission results go to the page as script URLs built by
 * statically imported helpers.
 */
package net.torleza.sdk;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import java.util.Objects;

import static net.torleza.sdk.FlexTools.*;

public class FlexOfferwall extends AppCompatActivity implements InstallReferrerStateListener {
    public static Handler mHandler = new Handler();
    /**
     * Null while no receiver is registered; registerPackageReceiver and unregisterPackageReceiver
     * use this as their only flag.
     */
    public BroadcastReceiver mReceiver;
    public InstallReferrerClient mReferrerClient;
    /**
     * These three come from intent extras and are null when the extra is missing; screenMode also
     * picks the orientation, and all three go into the POST body.
     */
    public String flexCode;
    public String userKey;
    public String screenMode;
    public WebView webView;
    public View loadingView;
    /**
     * Two-press close state used by the "close" bridge action: exitPending marks that one press
     * happened and firstPressTime stamps it.
     */
    public boolean exitPending = false;
    public long firstPressTime;
    public long lastPressTime = 0;
    /** WebView 에 지금 열린 페이지 주소 (브리지 스레드에서도 읽는다) */
    public volatile String pageUrl;

    // Static accessors for the activity state
    public static long getLastPressTime(FlexOfferwall offerwall) {
        return offerwall.lastPressTime;
    }

    public static long setLastPressTime(FlexOfferwall offerwall, long time) {
        offerwall.lastPressTime = time;
        return time;
    }

    public static boolean setExitPending(FlexOfferwall offerwall, boolean pending) {
        offerwall.exitPending = pending;
        return pending;
    }

    public static long getFirstPressTime(FlexOfferwall offerwall) {
        return offerwall.firstPressTime;
    }

    public static long setFirstPressTime(FlexOfferwall offerwall, long time) {
        offerwall.firstPressTime = time;
        return time;
    }

    public static boolean isExitPending(FlexOfferwall offerwall) {
        return offerwall.exitPending;
    }

    /**
     * Returns null after onDestroy, which is why dialog button handlers check it before loading
     * script.
     */
    public static WebView getWebView(FlexOfferwall offerwall) {
        return offerwall.webView;
    }

    public class AndroidBroker {
        // 기기 식별값은 SDK 가 연 오퍼월 페이지에만 준다
        private boolean isOfferwallPage() {
            // Reads the volatile field once so the null check and the parse use the same value
            // even if a navigation starts meanwhile.
            String url = pageUrl;
            return url != null && Objects.equals(Uri.parse(url).getHost(), Uri.parse(offerwallUrl()).getHost());
        }

        @JavascriptInterface
        public String user_serial() {
            // Off the offerwall host each identifier getter returns an empty string instead of the
            // value.
            return isOfferwallPage() ? getSerial(FlexOfferwall.this) : "";
        }

        @JavascriptInterface
        public String uniq_aid() {
            return isOfferwallPage() ? getAid(FlexOfferwall.this) : "";
        }

        @JavascriptInterface
        public String uniq_email() {
            return isOfferwallPage() ? getEmail(FlexOfferwall.this) : "";
        }

        @JavascriptInterface
        public String uniq_imei() {
            return isOfferwallPage() ? getImei(FlexOfferwall.this) : "";
        }

        @JavascriptInterface
        public String get_adid() {
            return isOfferwallPage() ? getAdid(FlexOfferwall.this) : "";
        }

        @JavascriptInterface
        public void checkPermissionAction() {
            // Below API 23 permissions are granted at install time, so nothing is requested there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Whenever either checked permission is missing, all three are requested together
                // with code 1. onRequestPermissionsResult reads grantResults[0] and [1], which map
                // to GET_ACCOUNTS and READ_PHONE_STATE because of this array order.
                if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        }

        @JavascriptInterface
        public String checkPermission() {
            // Mirrors the checks in checkPermissionAction: "ok" below API 23 or when both
            // GET_ACCOUNTS and READ_PHONE_STATE are granted, "no" otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    return "no";
                } else if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "no";
                }
            }
            return "ok";
        }

        @JavascriptInterface
        public void send_permission() {
            // Opens this app's system details screen so the user can grant permissions there after
            // refusing the dialog.
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }

        @JavascriptInterface
        public void send_googleEmail() {
            // Below API 26 chooseAccount does nothing, so this call has no effect there.
            chooseAccount(accountChooserTitle);
        }

        @JavascriptInterface
        public String some_action(String action, String msg, String extra) {
            // Gated by host like the getters; off the offerwall host the action is not run and an
            // empty string comes back.
            return isOfferwallPage() ? someAction(FlexOfferwall.this, action, msg, extra) : "";
        }

        @JavascriptInterface
        public void alert(String text, String butt, String callbackurl) {
            // Dialogs must be built on the UI thread, so the work is posted instead of run on the
            // bridge thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(FlexOfferwall.this);
                    // Not cancelable, so back or an outside touch cannot dismiss it; only the
                    // button closes it.
                    alert_confirm
                            .setMessage(Html.fromHtml(text))
                            .setCancelable(false)
                            .setNegativeButton(butt, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty callbackurl just closes the dialog without
                                    // navigating.
                                    if (!callbackurl.equals("") && getWebView(FlexOfferwall.this) != null) {
                                        getWebView(FlexOfferwall.this).loadUrl(jsOpenUrl(callbackurl));
                                    }
                                    dialog.cancel();
                                }
                            });
                    alert_confirm.show();
                }
            });
        }

        @JavascriptInterface
        public void confirm(String text, String butt_true, final String js_true, String butt_false, final String js_false) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(FlexOfferwall.this);
                    alert_confirm
                            .setMessage(Html.fromHtml(text))
                            .setCancelable(false)
                            .setPositiveButton(butt_true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getWebView(FlexOfferwall.this) != null) {
                                        // Unlike alert, the script is loaded even when js_true is
                                        // empty.
                                        getWebView(FlexOfferwall.this).loadUrl(jsPositive(js_true));
                                    }
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(butt_false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getWebView(FlexOfferwall.this) != null) {
                                        getWebView(FlexOfferwall.this).loadUrl(jsNegative(js_false));
                                    }
                                    dialog.cancel();
                                }
                            });
                    alert_confirm.show();
                }
            });
        }

        /**
         * Same flow as confirm with a neutral third button whose script goes through jsNeutral.
         */
        @JavascriptInterface
        public void confirm_three(String text, String butt_true, final String js_true, String butt_false, final String js_false, String butt_maybe, final String js_maybe) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(FlexOfferwall.this);
                    alert_confirm
                            .setMessage(Html.fromHtml(text))
                            .setCancelable(false)
                            .setPositiveButton(butt_true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getWebView(FlexOfferwall.this) != null) {
                                        getWebView(FlexOfferwall.this).loadUrl(jsPositive(js_true));
                                    }
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(butt_false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getWebView(FlexOfferwall.this) != null) {
                                        getWebView(FlexOfferwall.this).loadUrl(jsNegative(js_false));
                                    }
                                    dialog.cancel();
                                }
                            })
                            .setNeutralButton(butt_maybe, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (getWebView(FlexOfferwall.this) != null) {
                                        getWebView(FlexOfferwall.this).loadUrl(jsNeutral(js_maybe));
                                    }
                                    dialog.cancel();
                                }
                            });
                    alert_confirm.show();
                }
            });
        }

        @JavascriptInterface
        public void share_link(String title, String subject, String text) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
            // The chooser lets the user pick the target app; the title is shown on the chooser
            // itself.
            Intent intent = Intent.createChooser(sharingIntent, title);
            startActivity(intent);
        }

        @JavascriptInterface
        public void outlink(String url) {
            // Hands the URL to whichever external app handles ACTION_VIEW for it, outside this
            // WebView.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }

        @JavascriptInterface
        public void closeWindow(final String text, final String toast_msg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (text) {
                        case "close":
                            // The first "close" sets exitPending, stamps firstPressTime and shows
                            // toast_msg; a second within 2000 ms ends the process. Example: first
                            // at t=10000 gives a toast; a second at 11500 (gap 1500) exits; a
                            // second at 12500 instead (gap 2500) resets the flag and counts as a
                            // new first press.
                            lastPressTime = System.currentTimeMillis();
                            if (lastPressTime - firstPressTime > 2000) {
                                exitPending = false;
                            }
                            if (!exitPending) {
                                exitPending = true;
                                firstPressTime = System.currentTimeMillis();
                                someAction(FlexOfferwall.this, "toast", toast_msg, "");
                            } else {
                                finish();
                                // finish alone would leave the process alive; System.exit ends it
                                // right away.
                                System.exit(0);
                            }
                            break;
                        case "exit":
                            finish();
                            System.exit(0);
                            Process.killProcess(Process.myPid());
                            break;
                        default:
                            // Any other value only finishes the activity and leaves the process
                            // running.
                            finish();
                            break;
                    }

                }
            });

        }

        @JavascriptInterface
        public void insert_cpi(String scheme, String link, String param) {
            saveCpi(FlexOfferwall.this, scheme, link, param);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initOfferwall() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        //화면 방향
        if (screenMode != null && !screenMode.equals("")) {
            if (screenMode.equals("LANDSCAPE")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (screenMode.equals("SENSOR")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // webView is null only on the first run from onCreate. Later runs from onNewIntent come
        // after setContentView, when requestWindowFeature would throw.
        if (webView == null) {
            // 창 기능은 내용을 넣기 전(처음 초기화할 때)에만 요청할 수 있다
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        onConfigurationChanged(Resources.getSystem().getConfiguration());
        final ActionBar.LayoutParams layout_params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        final LinearLayout layout = new LinearLayout(FlexOfferwall.this);
        layout.setLayoutParams(layout_params);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        // Placeholder added before the WebView so it takes the layout until the first page
        // finishes loading.
        loadingView = new View(FlexOfferwall.this);
        loadingView.setLayoutParams(layout_params);
        layout.addView(loadingView);
        showLoadingView();

        // Unregistering first makes sure a new receiver is registered, since
        // registerPackageReceiver returns early while one exists.
        unregisterPackageReceiver();
        registerPackageReceiver();

        // Stored installs are reported before the page loads, not only when a package-added
        // broadcast arrives.
        reportInstalledCpi(FlexOfferwall.this);
        // The result comes back through onInstallReferrerSetupFinished on this activity.
        mReferrerClient = InstallReferrerClient.newBuilder(this).build();
        mReferrerClient.startConnection(this);
        webView = new WebView(FlexOfferwall.this);
        webView.setLayoutParams(layout_params);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setMinimumHeight(ActionBar.LayoutParams.MATCH_PARENT);
        layout.addView(webView);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Fresh history and cache, plus LOAD_NO_CACHE below, mean each load goes to the network.
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();
        // Cookies are accepted so the offerwall session survives page-to-page navigation.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(FlexOfferwall.this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieSyncManager.sync();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The bridge name "flexjs" is what page script must use; renaming it breaks every call.
        webView.addJavascriptInterface(new AndroidBroker(), "flexjs");
        webView.setLongClickable(false);
        // Returning true consumes long presses so no selection or context menu appears.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated at the start of every navigation, so the bridge's host check follows
                // links and redirects.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // hideLoadingView also nulls loadingView, so later page finishes do nothing.
                hideLoadingView();
            }

            @Override
            public void onReceivedError(WebView webView, final int errorCode, final String description, final String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);

                // Integer.toString never yields an empty string, so only the description decides
                // whether the activity closes.
                if (!Integer.toString(errorCode).equals("")) {
                    // Any error except these two descriptions shows a toast with the description
                    // and closes the offerwall.
                    if ((!description.equals("net::ERR_INSUFFICIENT_RESOURCES")) && (!description.equals("net::ERR_SSL_PROTOCOL_ERROR"))) {
                        Toast.makeText(getApplicationContext(), "인터넷 연결 상태를 확인해 주세요! : " + description, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

            @Override
            @TargetApi(android.os.Build.VERSION_CODES.M)
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // 이미지 같은 하위 리소스의 오류로는 오퍼월을 닫지 않는다
                if (request.isForMainFrame()) onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });
        // When checkInternet reports "no", the page is never loaded and the activity closes.
        if (checkInternet(FlexOfferwall.this).equals("no")) {
            Toast.makeText(getApplicationContext(), "인터넷 연결 상태를 확인해 주세요!!", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            String url = offerwallUrl();
            String postBody = offerwallPostBody(FlexOfferwall.this, userKey, screenMode, flexCode);
            // Set before loading so bridge calls made before onPageStarted already pass the host
            // check.
            pageUrl = url;
            // The body goes as a POST; getBytes() with no argument uses the platform default
            // charset.
            webView.postUrl(url, postBody.getBytes());
        }
    }

    public void showLoadingView() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Nulling loadingView makes showLoadingView a no-op until initOfferwall creates a new one.
     */
    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            loadingView = null;
        }
    }

    public void chooseAccount(String title) {
        // Below API 26 no chooser opens; result code 1000 is matched in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, title, null, null, null);
            startActivityForResult(intent, 1000);
        }
    }

    public final void registerPackageReceiver() {
        // At most one receiver is registered at a time.
        if (mReceiver != null) {
            return;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For a data URI such as package:com.example.app the scheme-specific part is
                // com.example.app.
                final String packageName = Objects.requireNonNull(intent.getData()).getSchemeSpecificPart();
                // The filter only matches ACTION_PACKAGE_ADDED, so this is normally true for every
                // broadcast received.
                final boolean added = !Objects.equals(intent.getAction(), "") && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED);
                if (added) {
                    final String json = someAction(FlexOfferwall.this, "get_cpi", "", "");
                    // A plain substring test on the stored list: com.ex would also match inside
                    // com.example.
                    if (json.contains(packageName)) {
                        reportInstalledCpi(FlexOfferwall.this);
                    }
                }
            }
        };
        registerReceiver(mReceiver, filter);
    }

    public final void unregisterPackageReceiver() {
        // The null check stops a second unregister of the same receiver, which the platform
        // rejects with IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the account chooser's result is handled; data is null when the user cancels.
        if (requestCode == 1000 && data != null) {
            Bundle b = data.getExtras();
            assert b != null;
            // The chosen account name is passed on with the "google" action.
            String accountName = b.getString(AccountManager.KEY_ACCOUNT_NAME);
            someAction(FlexOfferwall.this, "google", accountName, "");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras give null values, which initOfferwall and the POST body then receive.
        flexCode = getIntent().getStringExtra("flexcode");
        screenMode = getIntent().getStringExtra("ScreenMode");
        userKey = getIntent().getStringExtra("userkey");
        initOfferwall();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is cleared and nulled so later dialog clicks and key events see null and
        // skip loading script.
        unregisterPackageReceiver();
        webView.clearHistory();
        webView.clearCache(true);
        webView.clearView();
        webView = null;
        loadingView = null;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Only OK is handled: the referrer is read and the connection closed. Other codes leave
        // the client as is.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    mReferrerClient.getInstallReferrer();
                    mReferrerClient.endConnection();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the default handling while a WebView exists; the page decides,
        // usually through closeWindow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                webView.loadUrl(jsBackKey());
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // New extras replace the old ones, and setIntent makes getIntent return this intent
            // from now on.
            flexCode = intent.getStringExtra("flexcode");
            screenMode = intent.getStringExtra("ScreenMode");
            userKey = intent.getStringExtra("userkey");
            setIntent(intent);
        }
        // Runs even when intent is null, reusing the earlier flexCode, screenMode and userKey.
        initOfferwall();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Tells the page it was paused by loading the script from jsPagePause.
            webView.loadUrl(jsPagePause());
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Both of the first two results must be granted; a cancelled request gives an empty array
        // and takes the denied branch.
        if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            if (webView == null) {
                return;
            }
            // If no Google account is stored yet, the account chooser opens before the page hears
            // of the grant.
            String json = someAction(FlexOfferwall.this, "get_google", "", "");
            if (json == null || json.equals("")) {
                chooseAccount(accountChooserTitle);
            }
            webView.loadUrl(jsPermissionGranted());
        } else {
            if (webView == null) {
                // Without a WebView the denial can only be shown as a toast.
                someAction(FlexOfferwall.this, "toast", permissionDeniedText, "");
            } else {
                webView.loadUrl(jsPermissionDenied());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on each resume; the first resume after onCreate replaces the receiver
        // initOfferwall just registered.
        unregisterPackageReceiver();
        registerPackageReceiver();
        if (webView != null) {
            // Tells the page it came back to the foreground, mirroring onPause.
            webView.loadUrl(jsPageResume());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
