/*
 * Shows the HTML page returned by the open-card request in a JavaScript-enabled WebView and sets
 * result 100 when the user backs out.
 */
package com.prisavan.activities.pay;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisavan.activities.BaseActivity;
import com.prisavan_health.R;

import java.nio.charset.StandardCharsets;

public class UnionPayH5Activity extends BaseActivity {

    private WebView webView;
    private String unionHtml;

    @Override
    public void onBackPressed() {
        // Set before super, because super.onBackPressed finishes the activity.
        setResult(100);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unionpay_h5);
        this.unionHtml = getIntent().getStringExtra("unionh5");
        webView = findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);

        // Removes these named bridge objects so page scripts cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        // Base64 encoding keeps characters such as # and % in the markup from being read as URL
        // syntax by loadData; a missing "unionh5" extra throws here.
        String encodedHtml = Base64.encodeToString(unionHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");

        // A plain WebViewClient keeps link clicks inside this WebView.
        webView.setWebViewClient(new WebViewClient());

    }
}
