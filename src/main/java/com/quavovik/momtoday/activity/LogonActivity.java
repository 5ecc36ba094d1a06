/*
 * Hosts the login web pages and sets up a login object held in static fields, so the static
 * startNaverLogin entry point can reach the current activity. onCreate must run first: it stores
 * the instance, gets naverLogin from a_2.a() and passes it the client values. The result arrives
 * in loginCallback, which hands the outcome back to the page as a JavaScript call. Any URL outside
 * /a/member/ returns the user to MainActivity.
 */
package com.quavovik.momtoday.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.quavovik.momtoday.core.Navigator;
import com.quavovik.momtoday.web.UrlInterceptor;
import com.quavovik.momtoday.web.WebViewActivity;
import com.quavovik.util.ValueUtils;
import com.nhn.android.naverlogin.a_2;
import com.nhn.android.naverlogin.c_2;

public class LogonActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("m2app", "### 네이버 로그인 init ###");
        // Stored statically so that loginCallback and startNaverLogin, which have no activity
        // reference of their own, act on the most recently created LogonActivity.
        instance = this;

        naverLogin = a_2.a();
        naverLogin.a(this,
                "YOUR_NAVER_CLIENT_ID",
                "YOUR_NAVER_CLIENT_SECRET",
                "샘플앱");

        setUrlOverrideCallback(new UrlInterceptor() {
            @Override
            public boolean urlOverriding(WebView view, Uri uri) {
                boolean processed = false;
                String path = ValueUtils.toStringOr(uri.getPath(), "");

                // Member pages stay in this WebView. Any other URL means the login pages have been
                // left, so the main screen is marked dirty, brought back with its cache kept, and
                // the URL is reported as handled.
                if (path.startsWith("/a/member/")) {
                    // do nothing
                } else {
                    Navigator.getMainActivity().markDirty();
                    Navigator.goMainKeepCache(LogonActivity.this);
                    processed = true;
                }

                return processed;
            }
        });
    }

    private static LogonActivity instance;
    private static a_2 naverLogin;

    private static c_2 loginCallback = new c_2() {
        @Override
        public void a(boolean success) {
            if (success) {
                // On success the three values read back from naverLogin go to the page's
                // doSnsLogin function; accessToken and refreshToken are quoted, while expiresAt is
                // passed as a bare number.
                String accessToken = naverLogin.b(instance);
                String refreshToken = naverLogin.c(instance);
                long expiresAt = naverLogin.d(instance);
                Log.d("m2app", "### 네이버 로그인 success >> " + expiresAt);
                instance.loadUrl("javascript:doSnsLogin('" + accessToken + "', '" +refreshToken + "', " + expiresAt  + ")");
            } else {
                // On failure the error code and description go to doSnsLoginErr as two quoted
                // strings.
                String errorCode = naverLogin.e(instance).a();
                String errorDesc = naverLogin.f(instance);
                Log.d("m2app", "### 네이버 로그인 fail >> " + errorCode + ", " + errorDesc);
                instance.loadUrl("javascript:doSnsLoginErr('" + errorCode + "', '" +errorDesc + "')");
            }
        }
    };

    public static void startNaverLogin(String provider) {
        // Works only after onCreate has set both instance and naverLogin.
        naverLogin.a(instance, loginCallback);
    }
}
