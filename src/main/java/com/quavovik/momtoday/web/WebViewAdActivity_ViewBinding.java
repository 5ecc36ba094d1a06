/*
 * Binds the activity's toolbar, web view and ad view fields from a source view on construction,
 * and nulls them on unbind.
 */
package com.quavovik.momtoday.web;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.NativeExpressAdView;
import com.quavovik.momtoday.R;

public class WebViewAdActivity_ViewBinding implements Unbinder {
  private WebViewAdActivity target;

  @UiThread
  public WebViewAdActivity_ViewBinding(WebViewAdActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the message names
    // the field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview1, "field 'mWebView'", WebView.class);
    target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", NativeExpressAdView.class);
  }

  @Override
  public void unbind() {
    WebViewAdActivity target = this.target;
    // A second unbind returns here, because the first one already cleared the target.
    if (target == null) return;
    this.target = null;

    target.mToolbar = null;
    target.mWebView = null;
    target.mAdView = null;
  }
}
