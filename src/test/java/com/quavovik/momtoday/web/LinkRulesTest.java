/*
 * Checks the main page's link routing from end to end, starting with shouldOverrideUrlLoading on
 * the installed client. follow ties the client's answer to the intent that was started. It asserts
 * that a handled link always starts something and that the intent carries the same url, either as
 * an extra or as data.
 */
package com.quavovik.momtoday.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.quavovik.momtoday.AppHost;
import com.quavovik.momtoday.R;
import com.quavovik.momtoday.activity.BoardListActivity;
import com.quavovik.momtoday.activity.BoardViewActivity;
import com.quavovik.momtoday.activity.LogonActivity;
import com.quavovik.momtoday.activity.MbookEditActivity;
import com.quavovik.momtoday.activity.MlogWebActivity;
import com.quavovik.momtoday.activity.SettingsActivity;
import com.quavovik.momtoday.activity.UserHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest extends AppHost {

    static final String SITE = "http://www.webapp.example";

    /** Clicks the link in the screen's page; gives the screen or action it opened, null if it stayed. */
    static String follow(Activity screen, String url) {
        WebView webView = screen.findViewById(R.id.webview1);
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The url serves as the assertion message so the failing link is named. A true answer and
        // a started intent must go together.
        assertEquals(url, handled, intent != null);
        if (intent == null) {
            return null;
        }
        // A screen intent carries the link in its url extra; an outside intent has no component
        // and carries it as data.
        assertEquals(url, intent.getComponent() == null ? intent.getDataString() : intent.getStringExtra("url"));
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void mainPageLinksOpenTheScreenThatTheirPathNames() throws Exception {
        launch();
        Activity main = startNext();

        assertNull(follow(main, SITE + "/"));
        assertEquals(BoardViewActivity.class.getName(), follow(main, SITE + "/board/free/view/1"));
        assertEquals(BoardListActivity.class.getName(), follow(main, SITE + "/board/free/list"));
        assertEquals(LogonActivity.class.getName(), follow(main, SITE + "/a/member/login"));
        assertEquals(UserHomeActivity.class.getName(), follow(main, SITE + "/home/mom1"));
        assertEquals(MlogWebActivity.class.getName(), follow(main, SITE + "/mlog/5"));
        assertEquals(MbookEditActivity.class.getName(), follow(main, SITE + "/a/mbook2/page_edit?no=1"));
        // A path that UrlInterceptor alone leaves unmatched still opens a plain WebViewActivity
        // from main, so main's rules reach further than the shared ones.
        assertEquals(WebViewActivity.class.getName(), follow(main, SITE + "/event/1"));
    }

    @Test
    public void appMarketAndSpecialLinksLeaveThePage() throws Exception {
        launch();
        Activity main = startNext();

        WebView webView = main.findViewById(R.id.webview1);
        // Not routed through follow, because the settings intent has no url extra to compare.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "m2app://settings"));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, follow(main, "market://details?id=com.example"));
        // Matched by host, so an https store link leaves the page just as the market scheme does.
        assertEquals(Intent.ACTION_VIEW, follow(main, "https://play.google.com/store/apps/details?id=com.example"));
        assertEquals(Intent.ACTION_VIEW, follow(main, "tel:0212345678"));
    }

    @Test
    public void pathActionIsTheThirdSegment() {
        assertNull(UrlInterceptor.getPathAction("/board/free"));
        assertNull(UrlInterceptor.getPathAction(null));
        assertEquals("view", UrlInterceptor.getPathAction("/board/free/view/12/comments"));
        assertTrue(UrlInterceptor.isBoardViewUrl(Uri.parse(SITE + "/board/free/view/12")));
        // The board prefix is checked together with the action, so a view segment under another
        // section is not a board view.
        assertFalse(UrlInterceptor.isBoardViewUrl(Uri.parse(SITE + "/mlog/free/view/12")));
    }
}
