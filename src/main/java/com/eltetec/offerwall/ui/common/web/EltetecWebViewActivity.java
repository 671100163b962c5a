/*
 * Shows one URL in a full-screen WebView, with a back button that closes the screen. The URL comes
 * from the launching intent, or from saved state after recreation, and is written back on save so
 * it survives recreation. An empty URL shows a not-found toast and ends the activity before any
 * view is set up. A progress dialog is shown while each page loads and is dismissed when the page
 * finishes.
 */
package com.eltetec.offerwall.ui.common.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.ClickAction;
import com.eltetec.offerwall.core.DialogUtils;
import com.eltetec.offerwall.core.OfferwallUtils;

public class EltetecWebViewActivity extends AppCompatActivity {

    private String pageUrl;
    private AppCompatImageButton backButton;
    private WebView webView;
    private Dialog progressDialog;

    /**
     * Ties the shared progress dialog to page loads: every page start shows it and every finish
     * dismisses it.
     */
    private class WebLoadingClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            OfferwallUtils.dismissSafely(EltetecWebViewActivity.this.progressDialog);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            OfferwallUtils.showSafely(EltetecWebViewActivity.this.progressDialog);
        }
    }

    /**
     * The back button only finishes this activity; nothing is returned to the caller.
     */
    private void setBackListener() {
        backButton.setOnClickListener(new ClickAction() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
    }

    /**
     * The dialog is created before setupWebView because the loading client uses it once loadUrl
     * starts a page.
     */
    private void initViews() {
        backButton = findViewById(R.id.eltetec_back);
        webView = findViewById(R.id.eltetec_webview);
        progressDialog = DialogUtils.createProgressDialog(this);
        setupWebView();
        setBackListener();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebLoadingClient());
        webView.loadUrl(pageUrl);
    }

    private void init() {
        // TextUtils.isEmpty covers both a missing extra, which reads as null, and an empty string.
        if (TextUtils.isEmpty(pageUrl)) {
            OfferwallUtils.showNotFoundToast(this);
            finish();
        } else {
            initViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pageUrl = savedInstanceState.getString("ELTETEC_OFFERWALL_WEBVIEW_URL");
        } else {
            if (getIntent() != null) {
                pageUrl = getIntent().getStringExtra("ELTETEC_OFFERWALL_WEBVIEW_URL");
            }
        }
        setContentView(R.layout.eltetec_activity_webview);
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ELTETEC_OFFERWALL_WEBVIEW_URL", pageUrl);
    }
}
