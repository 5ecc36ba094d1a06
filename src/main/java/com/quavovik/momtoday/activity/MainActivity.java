/*
 * Main web screen. It registers itself with Navigator, keeps the root path in its own WebView and
 * sends every other path elsewhere. A "forwardUrl" extra from onCreate or onNewIntent waits in
 * pendingForwardUrl until onPageLoadFinished passes it once to the page's forwardByPush script and
 * clears it. onResume registers the Firebase token with the server once per instance after login.
 */
package com.quavovik.momtoday.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quavovik.momtoday.core.Navigator;
import com.quavovik.momtoday.push.ApiClient;
import com.quavovik.momtoday.web.UrlInterceptor;
import com.quavovik.momtoday.web.WebViewActivity;
import com.quavovik.util.ValueUtils;

public class MainActivity extends WebViewActivity {

    /** forward된 URL. */
    private String pendingForwardUrl;

    /** 토큰을 등록했는지 여부. */
    private boolean tokenRegistered;

    /**
     * Runs checkAlim only once pageLoaded is set, so a call made while the page is loading does
     * nothing; any exception is only printed.
     */
    public void checkAlarm() {
        try {
            if (pageLoaded)
                mWebView.loadUrl("javascript:checkAlim();");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPageLoadFinished() {
        Log.d("m2app", "MainActivity.onDocumentReady ... forwardUrl >> " + pendingForwardUrl);

        if (ValueUtils.isNotEmpty(pendingForwardUrl)) {
            // 자바스크립트 문자열 안에 넣으므로 따옴표와 역슬래시를 이스케이프한다.
            String escapedUrl = pendingForwardUrl.replace("\\", "\\\\").replace("'", "\\'");
            mWebView.loadUrl("javascript:forwardByPush('" + escapedUrl + "');");
            // Cleared so that a later page load does not forward again; markDirty then sets
            // refreshNeeded.
            pendingForwardUrl = null;

            markDirty();
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack())
            mWebView.goBack();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Navigator.setMainActivity(this);

        Intent intent = getIntent();
        pendingForwardUrl = intent.getStringExtra("forwardUrl");


        setUrlOverrideCallback(new UrlInterceptor() {
            @Override
            public boolean urlOverriding(WebView view, Uri uri) {
                boolean processed = false;
                String path = ValueUtils.toStringOr(uri.getPath(), "");

                // Any URL other than the root is reported as handled, whether UrlInterceptor took
                // it or a generic WebViewActivity was opened for it.
                if (path.equals("/")) {
                    // 메인 페이지는 웹뷰에서 그대로 연다.
                } else {
                    if (!super.urlOverriding(view, uri)) {
                        Navigator.goWebView(view.getContext(), uri.toString());
                    }
                    processed = true;
                }
                return processed;
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces any earlier pending URL, with null if the new intent has no extra; it is
        // applied at the next onPageLoadFinished.
        pendingForwardUrl = intent.getStringExtra("forwardUrl");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // tokenRegistered is an instance field, so each new MainActivity registers again, while
        // later resumes of the same instance skip this after the first logged-in one.
        if (Navigator.isLoggedIn() && !tokenRegistered) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            ApiClient.create(this).updateToken(null, refreshedToken);

            tokenRegistered = true;
        }
    }
}
