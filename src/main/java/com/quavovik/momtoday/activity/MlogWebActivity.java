/*
 * Web screen for mlog pages: any /mlog/ URL stays in this WebView and other paths go to the
 * inherited UrlInterceptor. Back uses the parent class's handling on the add and mod pages or when
 * the URL has a fragment; otherwise it closes the activity.
 */
package com.quavovik.momtoday.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.quavovik.momtoday.web.UrlInterceptor;
import com.quavovik.momtoday.web.WebViewActivity;
import com.quavovik.util.StringUtils;
import com.quavovik.util.ValueUtils;

public class MlogWebActivity extends WebViewActivity {


    @Override
    public void onBackPressed() {
        Uri uri = Uri.parse(mWebView.getUrl());
        String path = uri.getPath();
        String fragment = uri.getFragment();

        // Unlike the board screens, this compares the whole path with two fixed strings instead of
        // using a path action.
        if (StringUtils.equalsAny(path, new String[]{"/mlog/add", "/mlog/mod"})) {
            //게시판 등록시 super
            super.onBackPressed();
        } else if (fragment != null) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUrlOverrideCallback(new UrlInterceptor() {
            @Override
            public boolean urlOverriding(WebView view, Uri uri) {
                String path = ValueUtils.toStringOr(uri.getPath(), "");
                // Any /mlog/ URL returns false and loads here; only other paths reach
                // super.urlOverriding.
                return !path.startsWith("/mlog/") && super.urlOverriding(view, uri);
            }
        });
    }
}
