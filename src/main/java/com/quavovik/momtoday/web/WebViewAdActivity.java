/*
 * Sets the shared web view layout, binds the toolbar, web view and ad view by id, and starts one
 * ad load. Subclasses may use mToolbar, mWebView and mAdView only after this onCreate has
 * returned.
 */
package com.quavovik.momtoday.web;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.quavovik.momtoday.R;
import com.quavovik.momtoday.core.BaseActivity;
import com.quavovik.momtoday.core.NativeAdController;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Web view screen layout: toolbar, web view and a native ad below it.
 */
public class WebViewAdActivity extends BaseActivity {

    @BindView(R.id.toolbar) protected Toolbar mToolbar;
    @BindView(R.id.webview1) protected WebView mWebView;
    @BindView(R.id.adView) protected NativeExpressAdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Binding must follow setContentView, because the @BindView ids are looked up in that
        // layout.
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        NativeAdController.create(mAdView).loadAd();
    }
}
