package com.quavovik.momtoday.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.quavovik.momtoday.core.Navigator;
import com.quavovik.momtoday.web.UrlInterceptor;
import com.quavovik.momtoday.web.WebViewActivity;
import com.quavovik.util.StringUtils;
import com.quavovik.util.ValueUtils;

/**
 * Shows a single board article in a WebView and mirrors BoardListActivity. Board URLs that are not
 * article views go to BoardListActivity, article views stay here, and non-board URLs fall back to
 * the inherited UrlInterceptor. Back handling works the same way as on the list screen.
 */
public class BoardViewActivity extends WebViewActivity {

    @Override
    public void onBackPressed() {
        Uri uri = Uri.parse(mWebView.getUrl());
        String path = uri.getPath();
        String fragment = uri.getFragment();

        // For add and mod pages, WebViewActivity's back handling runs rather than finish.
        if (StringUtils.equalsAny(UrlInterceptor.getPathAction(path), new String[]{"add", "mod"})) {
            //게시판 등록시 super
            super.onBackPressed();
        } else if (fragment != null) {
            // A fragment in the current URL also leaves back handling to the parent class; a URL
            // without one closes the screen.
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
                boolean processed = false;
                String path = ValueUtils.toStringOr(uri.getPath(), "");

                if (path.startsWith("/board/")) {
                    // Any /board/ URL that is not an article view, such as a list page, goes to
                    // BoardListActivity; Navigator.launchActivity plays no animation for this move
                    // from view to list.
                    if (!isBoardViewUrl(uri)) {
                        Navigator.goBoardList(view.getContext(), uri.toString());
                        processed = true;
                    }
                } else {
                    processed = super.urlOverriding(view, uri);
                }

                return processed;
            }
        });

    }



}
