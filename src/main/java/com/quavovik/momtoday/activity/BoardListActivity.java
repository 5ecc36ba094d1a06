/*
 * Shows board-list pages in a WebView. Board article view URLs go to BoardViewActivity, other
 * board URLs stay here, and non-board URLs go to the inherited UrlInterceptor handling. Back
 * closes the activity unless the page is an add or mod form or the URL has a fragment.
 */
package com.quavovik.momtoday.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.quavovik.momtoday.core.Navigator;
import com.quavovik.momtoday.web.UrlInterceptor;
import com.quavovik.momtoday.web.WebViewActivity;
import com.quavovik.util.StringUtils;
import com.quavovik.util.ValueUtils;

public class BoardListActivity extends WebViewActivity {

    @Override
    public void onBackPressed() {
        Uri uri = Uri.parse(mWebView.getUrl());
        String path = uri.getPath();
        String fragment = uri.getFragment();

        // Pages whose path action is "add" or "mod" use WebViewActivity's own back handling
        // instead of closing the screen.
        if (StringUtils.equalsAny(UrlInterceptor.getPathAction(path), new String[]{"add", "mod"})) {
            //게시판 등록시 super
            super.onBackPressed();
        } else if (fragment != null) {
            // A URL with a fragment, such as ".../list#top", also defers to the inherited back
            // handling; only a URL with no fragment finishes the activity.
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

                // A board URL that isBoardViewUrl rejects leaves processed false, so it stays in
                // this WebView; an article view is opened in BoardViewActivity and reported as
                // handled.
                if (path.startsWith("/board/")) {
                    if (isBoardViewUrl(uri)) {
                        Navigator.goBoardView(view.getContext(), uri.toString());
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
