/*
 * Shows one ad's campaign page in a WebView built in code. onCreate builds the page address from
 * intent extras plus the bar colour from app meta-data, enables JavaScript, popups, geolocation
 * and cache-first loading, and loads the page. A WebChromeClient answers geolocation prompts and
 * turns JavaScript alerts and confirms into native dialogs, passing app commands in alerts to
 * Utils. WebViewExtend keeps each navigation inside the view and shows a progress dialog from page
 * start until the page finishes or fails. The progress and dialog fields are shared by these
 * callbacks and dismissed in onDestroy.
 */
package com.brabelor.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * 광고 상세 액티비티
 */
public class AdsyncDetail extends Activity {

    private final String HOME_HOST = "https://partner.";

    private WebView mWebView;

    private Utils utils;

    private ProgressDialog progress = null;
    private Dialog dialog = null;

    private LinearLayout mRootView;

    @Override
    public void onBackPressed() {
        // On the page whose URL contains cpn_detail.php, back leaves the activity. On any other
        // page it steps back in the WebView history.
        if(mWebView.getUrl().indexOf("cpn_detail.php") >= 0){
            super.onBackPressed();
        } else {
            mWebView.goBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The progress feature must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        LinearLayout.LayoutParams lpRootView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        mRootView = new LinearLayout(this);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setBackgroundColor(Color.WHITE);
        mRootView.setLayoutParams(lpRootView);

        mWebView = new WebView(this);
        mRootView.addView(mWebView);
        setContentView(mRootView);

        utils = new Utils(this, getPackageManager(), mWebView);

        // Stays empty if the meta-data cannot be read. The NullPointerException catch covers an
        // app with no meta-data bundle. For example, 0xFF00AA11 becomes "00AA11".
        String titleBarColor = "";
        try{
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            titleBarColor = String.format("%06X", (0xFFFFFF & appInfo.metaData.getInt( "title_bar_color")));
        } catch (PackageManager.NameNotFoundException e){
            LogUtil.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e){
            LogUtil.e("Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        String campaignPageUrl = HOME_HOST+"offerwall.example/partner/api_main.php?"
                + "partner_id=" + getIntent().getStringExtra("com.brabelor.partner_id")
                + "&cust_id=" + getIntent().getStringExtra("com.brabelor.cust_id")
                + "&market=" + getIntent().getStringExtra("com.brabelor.market")
                + "&sdk_ver=5.4.1"
                + "&sdk_os=A"
                + "&ad_no=" + getIntent().getStringExtra("com.brabelor.ad_no")
                + "&title_bar_color=" + titleBarColor;

        // Host of the campaign page, used to decide geolocation prompts.
        final String campaignHost = Uri.parse(campaignPageUrl).getHost();

        WebSettings mWebSet = mWebView.getSettings();
        mWebSet.setJavaScriptEnabled(true);
        mWebSet.setSupportMultipleWindows(true);
        mWebSet.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSet.setGeolocationEnabled(true);
        // Cached copies are used when present, and the network only otherwise.
        mWebSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebSet.setGeolocationDatabasePath(getApplicationContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is granted only to an origin whose host equals the campaign host,
                // ignoring case. A null origin is denied. Passing false for retain means the
                // decision is not remembered.
                String originHost = origin == null ? null : Uri.parse(origin).getHost();
                boolean allow = campaignHost != null && campaignHost.equalsIgnoreCase(originHost);
                callback.invoke(origin, allow, false);
            }

            @Override
            public boolean onJsAlert(WebView view, final String url, String message, final JsResult result) {

                // Messages that Utils treats as app commands run doAlert and are confirmed at
                // once, with no dialog. Other messages get a dialog that cannot be cancelled, so
                // the page resumes only on OK. Returning true tells the WebView the alert was
                // handled.
                if(utils.isAppCommand(message)){
                    utils.doAlert();
                    result.confirm();
                } else {

                    AlertDialog.Builder dlg = new AlertDialog.Builder(view.getContext());
                    dlg.setTitle("알림")
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }).setCancelable(false);

                    // Only the latest dialog is kept, so that onDestroy can dismiss it.
                    dialog = dlg.create();
                    dialog.show();
                }

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                AlertDialog.Builder dlg = new AlertDialog.Builder(view.getContext());
                dlg.setTitle("알림").setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).setCancelable(false);

                dialog = dlg.create();
                dialog.show();

                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewExtend());

        mWebView.requestFocus(View.FOCUS_DOWN);

        mWebView.loadUrl(campaignPageUrl);

    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before the activity goes away, and the WebView is detached from
        // its parent before destroy.
        if(progress != null){
            progress.dismiss();
            progress = null;
        }

        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }

        if(mWebView != null){
            mRootView.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
    }

    private class WebViewExtend extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every link loads in this same WebView. Returning true stops the default handling.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if(view == null) return;

            // Reuses a dialog that is still showing, so redirects do not stack progress dialogs.
            if (progress == null || !progress.isShowing()) {
                progress = ProgressDialog.show(view.getContext(), "로딩 중", "잠시만 기다려주세요.");
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A load error also hides the progress dialog, because onPageFinished may not be the
            // only callback a failed load sends.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

}
