/*
 * Web screen for user home pages: URLs under /home/ stay in this WebView and other URLs go to the
 * default UrlInterceptor handling.
 */
package com.quavovik.momtoday.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.quavovik.momtoday.web.UrlInterceptor;
import com.quavovik.momtoday.web.WebViewActivity;
import com.quavovik.util.ValueUtils;

public class UserHomeActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUrlOverrideCallback(new UrlInterceptor() {
            @Override
            public boolean urlOverriding(WebView view, Uri uri) {
                String path = ValueUtils.toStringOr(uri.getPath(), "");
                // Paths under /home/ return false and load here; the inherited interceptor decides
                // whether other paths count as handled.
                return !path.startsWith("/home/") && super.urlOverriding(view, uri);
            }
        });
    }
}
