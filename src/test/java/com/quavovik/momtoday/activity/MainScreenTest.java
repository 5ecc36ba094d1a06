/*
 * Checks MainActivity around page loads, the push token and back navigation. Page loads are driven
 * by hand through the installed web view client's onPageFinished. Each check then reads what
 * MainActivity passed to loadUrl, recorded by RecordingWebView.
 */
package com.quavovik.momtoday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quavovik.momtoday.AppHost;
import com.quavovik.momtoday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class MainScreenTest extends AppHost {

    private static final String MAIN = "http://www.webapp.example/";

    private static void pageFinished(WebView webView) {
        // Calls the client that WebViewActivity installed, as a finished real load would.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, MAIN);
    }

    @Test
    public void forwardUrlIsSentOnceAfterThePageLoads() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("url", MAIN).putExtra("forwardUrl", MAIN + "board/free/view/1?q='a'");
        // Built directly from an intent, without the launcher, so the check answer plays no part
        // here.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        MainActivity main = controller.get();
        WebView webView = main.findViewById(R.id.webview1);
        List<String> loads = loads(webView);

        // Before any page has finished, checkAlarm loads nothing, so only the url extra is
        // recorded.
        main.checkAlarm();
        assertEquals(List.of(MAIN), loads);
        pageFinished(webView);
        // The forward url goes into a single-quoted JavaScript string, so its own quotes are
        // backslash-escaped: q='a' comes out as q=\'a\'.
        assertEquals("javascript:forwardByPush('" + MAIN + "board/free/view/1?q=\\'a\\'');", loads.get(1));
        // A second finish sends nothing more, so the forward url is used only once.
        pageFinished(webView);
        assertEquals(2, loads.size());
        main.checkAlarm();
        // After a page has loaded, checkAlarm runs the page's checkAlim function.
        assertEquals("javascript:checkAlim();", loads.get(2));

        // A pause followed by a resume reloads the page exactly once here.
        controller.pause().resume();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A new intent's forwardUrl is sent after the next finish, and a bare path is passed as
        // given.
        controller.newIntent(new Intent().putExtra("url", MAIN).putExtra("forwardUrl", "/mlog/3"));
        pageFinished(webView);
        assertEquals("javascript:forwardByPush('/mlog/3');", loads.get(loads.size() - 1));
    }

    @Test
    public void pushTokenIsSentOnceWhenLoggedIn() throws Exception {
        launch();
        ActivityController<? extends Activity> controller = next();
        CookieManager.getInstance().setCookie("http://www.community.example", "AK=member1");
        // A valueless cookie next to AK must not stop member1 being read from the cookies.
        CookieManager.getInstance().setCookie("http://www.community.example", "flag");
        controller.pause().resume();

        // The token post is asynchronous, so the test waits until the server has stored it for
        // member1.
        waitUntil(() -> server.members.containsKey("member1") && server.members.get("member1").containsKey("token"));
        Map<String, String> member = server.members.get("member1");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), member.remove("token"));
        // The stored token is removed, then another resume must not post it again.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // The real sleep gives any repeated post time to arrive before the check that none came.
        Thread.sleep(300);
        assertFalse(member.containsKey("token"));
    }

    @Test
    public void backGoesThroughPageHistoryThenCloses() throws Exception {
        launch();
        MainActivity main = (MainActivity) startNext();
        WebView webView = main.findViewById(R.id.webview1);
        // Tells the shadow that history exists, so onBackPressed takes the goBack branch.
        shadowOf(webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(main.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
