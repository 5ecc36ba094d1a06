/*
 * Pull-to-refresh container that, once setWebView is called, reports the web view as able to
 * scroll up while it is scrolled down or its current URL has a fragment. That blocks the refresh
 * gesture, and otherwise the default child check decides.
 */
package com.quavovik.momtoday.web;

import android.content.Context;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewSwipeRefreshLayout extends SwipeRefreshLayout {
  private WebView webView;

  public WebViewSwipeRefreshLayout(Context context) {
    super(context, null);
  }

  public WebViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean canChildScrollUp() {
    if (webView != null) {
      if (webView.getScrollY() > 0) return true;
      Uri uri = Uri.parse(webView.getUrl() != null ? webView.getUrl() : "");
      if (uri.getFragment() != null) return true;
    }
    return super.canChildScrollUp();
  }

  public void setWebView(WebView webView) {
    this.webView = webView;
  }
}
