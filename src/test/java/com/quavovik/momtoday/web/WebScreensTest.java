/*
 * Checks the app's web-view screens. These cover WebViewActivity's title, progress bar, ad,
 * pull-to-refresh and reload-on-resume, and the link rule each screen follows: keep its own pages
 * and send others to another screen. They also cover what Back does on each page kind, the m2App
 * bridge calls, and the page's alert, confirm and new-window hooks. The screens are reached the
 * way a user would reach them: launch, then a link from the main page, then the controller of the
 * activity that link started. follow, from LinkRulesTest, gives the class name of the activity a
 * link starts, or null when the screen keeps the page.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavovik.momtoday.AppHost;
import com.quavovik.momtoday.R;
import com.quavovik.momtoday.activity.BoardListActivity;
import com.quavovik.momtoday.activity.BoardViewActivity;
import com.quavovik.momtoday.activity.LogonActivity;
import com.quavovik.momtoday.activity.MlogWebActivity;
import com.quavovik.momtoday.activity.UserHomeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends AppHost {

    /** Opens a screen the way the app does: by a link in the main page. */
    private static ActivityController<? extends Activity> open(String path) throws Exception {
        launch();
        linkTo(startNext(), path);
        return next();
    }

    private static void linkTo(Activity screen, String path) {
        WebView webView = webView(screen);
        // The override result is ignored; only the activity that the link starts matters here.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SITE + path);
    }

    private static WebView webView(Activity screen) {
        return screen.findViewById(R.id.webview1);
    }

    private static WebViewController.JsBridge bridge(Activity screen) {
        return (WebViewController.JsBridge) shadowOf(webView(screen)).getJavascriptInterface("m2App");
    }

    /** Shows the page in the screen's web view, after the given earlier pages, and presses Back. */
    private static boolean backCloses(String path, String... earlier) throws Exception {
        Activity screen = open(path).get();
        for (String page : earlier) {
            shadowOf(webView(screen)).pushEntryToHistory(SITE + page);
        }
        shadowOf(webView(screen)).pushEntryToHistory(SITE + path);
        screen.onBackPressed();
        return screen.isFinishing();
    }

    @Test
    public void webViewScreenShowsTitleProgressAndAdAndReloadsWhenDirty() throws Exception {
        launch();
        Activity main = startNext();
        // Started directly with url and title extras rather than through a link.
        main.startActivity(new Intent(main, WebViewActivity.class).putExtra("url", SITE + "/event/1").putExtra("title", "이벤트"));
        ActivityController<? extends Activity> controller = next();
        WebViewActivity screen = (WebViewActivity) controller.get();
        WebView webView = webView(screen);

        assertEquals("이벤트", screen.getSupportActionBar().getTitle());
        assertEquals(SITE + "/event/1", shadowOf(webView).getLastLoadedUrl());
        // "광고" is the text NativeExpressAdView.loadAd sets, so it shows that the screen requested
        // an ad.
        assertEquals("광고", ((TextView) screen.findViewById(R.id.adView)).getText().toString());
        // The progress bar and the refresh layout are looked up by tag on the decor view.
        ProgressBar progressBar = (ProgressBar) screen.getWindow().getDecorView().findViewWithTag("webviewProgressBar");
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progressBar.getProgress());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, SITE + "/event/1");
        // Finishing the page hides the progress bar.
        assertEquals(View.GONE, progressBar.getVisibility());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.getWindow().getDecorView().findViewWithTag("webviewRefresh");
        assertTrue(refresh.isEnabled());
        ((WebViewSwipeRefreshLayout) refresh).setWebView(new WebView(screen));
        assertFalse(refresh.canChildScrollUp());
        // mListener is a private field of the support SwipeRefreshLayout. Reading it by reflection
        // fires the refresh without a touch gesture, but it breaks if that field is renamed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A resume alone does not reload; the count stays at 1.
        controller.pause().resume();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        screen.markDirty();
        controller.pause().resume();
        controller.pause().resume();
        // markDirty followed by two resumes adds only one reload, so the dirty mark is cleared by
        // the reload it causes.
        assertEquals(2, shadowOf(webView).getReloadInvocations());

        // A new intent that carries a url loads it into the same screen's web view.
        controller.newIntent(new Intent().putExtra("url", SITE + "/event/2"));
        assertEquals(SITE + "/event/2", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void eachScreenKeepsItsOwnLinksAndSendsTheRestOn() throws Exception {
        Activity list = open("/board/free/list").get();
        // Another page of the board list stays in the list screen, while a post opens
        // BoardViewActivity.
        assertNull(follow(list, SITE + "/board/free/list?page=2"));
        assertEquals(BoardViewActivity.class.getName(), follow(list, SITE + "/board/free/view/2"));
        assertEquals(UserHomeActivity.class.getName(), follow(list, SITE + "/home/mom1"));

        Activity post = open("/board/free/view/2").get();
        assertNull(follow(post, SITE + "/board/free/view/3"));
        assertEquals(BoardListActivity.class.getName(), follow(post, SITE + "/board/free/list"));
        assertEquals(MlogWebActivity.class.getName(), follow(post, SITE + "/mlog/1"));

        Activity home = open("/home/mom1").get();
        assertNull(follow(home, SITE + "/home/mom2"));
        assertEquals(BoardListActivity.class.getName(), follow(home, SITE + "/board/free/list"));

        Activity mlog = open("/mlog/1").get();
        assertNull(follow(mlog, SITE + "/mlog/2"));
        assertEquals(UserHomeActivity.class.getName(), follow(mlog, SITE + "/home/mom1"));

        Activity mbook = open("/a/mbook2/page_edit?no=1").get();
        assertNull(follow(mbook, SITE + "/a/mbook2/page_edit?no=2"));
        assertEquals(LogonActivity.class.getName(), follow(mbook, SITE + "/a/member/login"));
        // The mbook edit screen disables pull-to-refresh.
        assertFalse(mbook.getWindow().getDecorView().findViewWithTag("webviewRefresh").isEnabled());

        Activity page = open("/event/1").get();
        assertNull(follow(page, SITE + "/event/2"));
        assertEquals(MlogWebActivity.class.getName(), follow(page, SITE + "/mlog/1"));
    }

    @Test
    public void backOnBoardAndMlogPagesGoesBackOnlyWhileEditingOrOnAFragment() throws Exception {
        // Worked cases: while adding or editing (/add, /mod/3, /mlog/add) and on a #fragment, Back
        // goes back in the web view. Plain list and view pages, and /mlog/add/1, close the screen.
        assertFalse(backCloses("/board/free/add", "/board/free/list"));
        assertFalse(backCloses("/board/free/list#top", "/board/free/list"));
        assertTrue(backCloses("/board/free/list", "/board/free/list?page=2"));
        assertFalse(backCloses("/board/free/mod/3", "/board/free/view/3"));
        assertTrue(backCloses("/board/free/view/3", "/board/free/view/2"));
        assertFalse(backCloses("/mlog/add", "/mlog/1"));
        assertTrue(backCloses("/mlog/add/1", "/mlog/1"));
        // A user home with another home in its history goes back, but closes when it is the only
        // page.
        assertFalse(backCloses("/home/mom1", "/home/mom2"));
        assertTrue(backCloses("/home/mom1"));
    }

    @Test
    public void pageScriptBridgeReloadsGoesBackClosesAndOpens() throws Exception {
        launch();
        ActivityController<? extends Activity> mainController = next();
        Activity main = mainController.get();
        linkTo(main, "/board/free/list");
        ActivityController<? extends Activity> listController = next();
        Activity list = listController.get();

        // Marks the previous screen, main here, to reload. Main reloads on its next resume, not at
        // once.
        bridge(list).requestReloadPrevious();
        mainController.pause().resume();
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
        bridge(list).requestReload();
        listController.pause().resume();
        assertEquals(1, shadowOf(webView(list)).getReloadInvocations());

        // open starts WebViewActivity with the url in its url extra.
        bridge(list).open(SITE + "/event/9");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SITE + "/event/9", opened.getStringExtra("url"));

        shadowOf(webView(main)).setCanGoBack(true);
        // With history to go back to, back goes back in the web view and leaves the screen open.
        // close finishes the screen.
        bridge(main).back();
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertFalse(main.isFinishing());
        bridge(main).close();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageDialogsAnswerTheScriptAndNewWindowsOpenScreens() throws Exception {
        launch();
        WebView webView = webView(startNext());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();

        // The positive button of the alert dialog confirms the JsResult, which reports true.
        chrome.onJsAlert(webView, SITE, "저장했습니다.", new JsResult(result -> answers.add(result.getResult())));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true), answers);
        JsResult confirmed = new JsResult(result -> answers.add(result.getResult()));
        chrome.onJsConfirm(webView, SITE, "삭제할까요?", confirmed);
        AlertDialog confirm = dialog();
        assertEquals("삭제할까요?", shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_NEGATIVE);
        // The negative button of the confirm dialog cancels the script's JsResult instead of
        // confirming it.
        assertTrue(shadowOf(confirmed).wasCancelled());

        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = webView.new WebViewTransport();
        // onCreateWindow puts a new WebView into the message's transport and accepts the request.
        assertTrue(chrome.onCreateWindow(webView, false, true, message));
        WebView window = ((WebView.WebViewTransport) message.obj).getWebView();
        // The new window loads nothing itself: any url it is sent to opens a WebViewActivity.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, SITE + "/event/3"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
    }
}
