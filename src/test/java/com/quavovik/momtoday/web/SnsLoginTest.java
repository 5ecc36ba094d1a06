/*
 * Opens the login screen by following a login link from the main page, then drives the bridge's
 * startSnsLogin against the a_2 class and checks the script calls that come back, first for a
 * success and then for one armed failure. The test also checks the way out of the login screen:
 * the join page stays on this screen, while another page of the site starts MainActivity without
 * cache clearing and makes the waiting main screen reload when it resumes.
 */
package com.quavovik.momtoday.web;

import static com.quavovik.momtoday.web.LinkRulesTest.SITE;
import static com.quavovik.momtoday.web.LinkRulesTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.nhn.android.naverlogin.a_2;
import com.quavovik.momtoday.AppHost;
import com.quavovik.momtoday.R;
import com.quavovik.momtoday.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class SnsLoginTest extends AppHost {

    @Test
    public void snsLoginHandsTokensOrErrorToThePageAndLeavingReturnsToMain() throws Exception {
        launch();
        ActivityController<? extends Activity> mainController = next();
        WebView mainView = mainController.get().findViewById(R.id.webview1);
        // The login link makes the app start the logon screen, which startNext then returns.
        shadowOf(mainView).getWebViewClient().shouldOverrideUrlLoading(mainView, SITE + "/a/member/login");
        Activity logon = startNext();
        WebView webView = logon.findViewById(R.id.webview1);
        WebViewController.JsBridge bridge = (WebViewController.JsBridge) shadowOf(webView).getJavascriptInterface("m2App");
        List<String> loads = loads(webView);
        Context context = RuntimeEnvironment.getApplication();

        bridge.startSnsLogin("naver");
        a_2 login = a_2.a();
        // The expected call is built from the tokens the a_2 instance holds, so it matches
        // whatever values were generated. The expiry is a number and goes unquoted.
        assertEquals("javascript:doSnsLogin('" + login.b(context) + "', '" + login.c(context) + "', "
                + login.d(context) + ")", loads.get(loads.size() - 1));

        // Arms exactly one failure, so only the next startSnsLogin reports doSnsLoginErr with the
        // quoted code and description.
        a_2.failNextLogin("user_cancel", "취소했습니다");
        bridge.startSnsLogin("naver");
        assertEquals("javascript:doSnsLoginErr('user_cancel', '취소했습니다')", loads.get(loads.size() - 1));

        // null means the join page stays on the login screen.
        assertNull(follow(logon, SITE + "/a/member/join"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SITE + "/board/free/list"));
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default passed to getBooleanExtra is true, so this passes only if the extra is
        // present and false.
        assertFalse(main.getBooleanExtra("clearCache", true));
        mainController.pause().resume();
        // Main reloads exactly once when it resumes after the login screen has been left.
        assertEquals(1, shadowOf(mainView).getReloadInvocations());
    }
}
