/*
 * Shows one of two policy pages in a WebView, chosen by the "url" intent extra.
 */
package com.belvelor.secret;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);
        Intent intent =  getIntent();
        String url= intent.getStringExtra("url");
        // Only the exact value "service" loads the service policy page; any other value loads the
        // privacy policy page.
        if(url.equals("service")){
            webView.loadUrl("http://policy-host.example/admin/api/servicepolicy/47bfdf4b-2d9c-4c33-8ad4-7236906ce041");
        }else{
            webView.loadUrl("http://policy-host.example/admin/api/privacypolicy/12f59a19-6881-4d89-b350-7957facce368");
        }
    }
}
