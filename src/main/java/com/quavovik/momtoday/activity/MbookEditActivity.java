/*
 * Web screen for mbook page editing with refresh turned off; page-edit URLs stay in this WebView
 * and all other URLs go to the default UrlInterceptor handling.
 */
package com.quavovik.momtoday.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.quavovik.momtoday.web.UrlInterceptor;
import com.quavovik.momtoday.web.WebViewActivity;
import com.quavovik.util.ValueUtils;

public class MbookEditActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUrlOverrideCallback(new UrlInterceptor() {
            @Override
            public boolean urlOverriding(WebView view, Uri uri) {
                String path = ValueUtils.toStringOr(uri.getPath(), "");
                // Page-edit URLs return false and stay here; because of the && short-circuit,
                // super.urlOverriding is consulted only for other paths.
                return !path.startsWith("/a/mbook2/page_edit") && super.urlOverriding(view, uri);
            }
        });

        // 새로고침하지 않는다.
        setRefreshEnabled(false);
    }

}
