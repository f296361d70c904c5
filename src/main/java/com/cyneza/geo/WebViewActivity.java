/*
 * Opens a toolbar screen whose title and page address both come from the intent extras.
 */
package com.cyneza.geo;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyneza.geo.utils.Constants;

/**
 * Shows the page of Constants.WEB_VIEW_URL under a toolbar titled Constants.WEB_VIEW_TITLE.
 */
public class WebViewActivity extends BaseActivity {
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTBar(R.layout.web_view_layout);
        initToolbar();
        setToolbarTitle(getIntent().getStringExtra(Constants.WEB_VIEW_TITLE));
        setHomeAsUpVisible(true);

        mWebView = findViewById(R.id.web_view);
        // JavaScript is switched on for the page, and a plain WebViewClient keeps clicked links
        // loading inside this WebView instead of handing them to another app.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(Constants.WEB_VIEW_URL));
    }
}
