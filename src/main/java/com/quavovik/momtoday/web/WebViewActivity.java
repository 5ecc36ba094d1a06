/*
 * Extends WebViewAdActivity's layout. Once super.onCreate has bound mWebView and set the action
 * bar, it applies the title and clearCache extras and installs a navigation client whose
 * page-finished hook sets pageLoaded and calls onPageLoadFinished. It then loads the url extra. A
 * later intent reloads from its own url extra, and a resume reloads when refreshNeeded is set.
 */
package com.quavovik.momtoday.web;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page given by the "url" extra. Subclasses set their own link rules with
 * setUrlOverrideCallback.
 */
public class WebViewActivity extends WebViewAdActivity {

    protected WebViewController webViewController;
    private WebViewController.WebViewNavigationClient navigationClient;

    /** True once a page has finished loading. */
    protected boolean pageLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must stay first: the parent binds mWebView and sets the action bar that the lines below
        // use.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (title != null) {
            getSupportActionBar().setTitle(title);
        }
        if (intent.getBooleanExtra("clearCache", false)) {
            mWebView.clearCache(true);
        }

        navigationClient = new WebViewController.WebViewNavigationClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Keeps the controller client's own page-finished handling before marking the page
                // loaded.
                super.onPageFinished(view, url);
                pageLoaded = true;
                onPageLoadFinished();
            }
        };
        // The controller is kept so onActivityResult can forward results to it.
        webViewController = WebViewController.create(mWebView)
                .setWebViewClient(navigationClient)
                .applyWebSettings();

        loadUrl(intent.getStringExtra("url"));
    }

    /**
     * Replaces the link rules of this screen's web view.
     */
    public void setUrlOverrideCallback(UrlInterceptor urlInterceptor) {
        // Works only after onCreate, since navigationClient is created there; calling it earlier
        // throws a NullPointerException.
        navigationClient.setUrlRouter(urlInterceptor);
    }

    public void setRefreshEnabled(boolean enabled) {
        // Looks the refresh view up by tag from the root view, so it is found wherever it sits in
        // the layout.
        mWebView.getRootView().findViewWithTag("webviewRefresh").setEnabled(enabled);
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /** Called after each page load; subclasses act on the loaded page here. */
    protected void onPageLoadFinished() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshNeeded comes from BaseActivity. Clearing it before reloading makes one resume
        // cause one reload, as MainScreenTest counts.
        if (refreshNeeded) {
            refreshNeeded = false;
            mWebView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when no history is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras rather than those from the
        // first start.
        setIntent(intent);
        loadUrl(intent.getStringExtra("url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webViewController.onActivityResult(requestCode, resultCode, data);
    }
}
