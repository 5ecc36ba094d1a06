/*
 * Covers the launcher's paths by shaping the SiteServer's check answer before launch. With no
 * update the app goes on to the main screen. A raised latest version offers an optional update,
 * and raised required and latest versions force one. The clearCache flag reaches the main web
 * view, and a failed network check ends in an error dialog. setUp restores the server fields
 * because the server object outlives each test.
 */
package com.quavovik.momtoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.quavovik.momtoday.activity.MainActivity;
import com.quavovik.momtoday.core.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class AppStartTest extends AppHost {

    @Before
    public void setUp() {
        // With both versions at zero, the tests here reach the main screen with no update dialog.
        server.requiredVersion = 0;
        server.latestVersion = 0;
        server.clearCache = false;
        server.downloadUrl = "market://details?id=com.quavovik.momtoday";
    }


    @Test
    public void startReachesMainThroughSplashAndTracksActivities() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // The asserts below expect deletion only for names starting with cropped that have an
        // image extension, in any letter case. other.jpg and cropped4.txt each break one of the
        // two conditions and are kept.
        String[] names = {"cropped1.JPG", "cropped2.png", "cropped3.gif", "other.jpg", "cropped4.txt"};
        for (String name : names) {
            assertTrue(new File(cache, name).createNewFile());
        }

        Activity intro = launch();
        Activity main = startNext();

        assertTrue(main instanceof MainActivity);
        assertTrue(intro.isFinishing());
        assertFalse(new File(cache, "cropped1.JPG").exists());
        assertFalse(new File(cache, "cropped2.png").exists());
        assertFalse(new File(cache, "cropped3.gif").exists());
        assertTrue(new File(cache, "other.jpg").exists());
        assertTrue(new File(cache, "cropped4.txt").exists());
        assertTrue(Navigator.isAppRunning());
        // Once main has started, the launcher screen is the one recorded as previous.
        assertSame(intro, Navigator.getPreviousActivity());
        WebView webView = main.findViewById(R.id.webview1);
        assertEquals("http://www.webapp.example/", shadowOf(webView).getLastLoadedUrl());
        // Without the server's flag, the main web view's cache is left alone.
        assertFalse(shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void clearCacheFromCheckClearsMainWebViewCache() throws Exception {
        // The flag travels in the check answer and makes the main screen clear its web view cache.
        server.clearCache = true;
        launch();
        WebView webView = startNext().findViewById(R.id.webview1);
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void forcedUpdateOnlyOpensDownloadAndCloses() throws Exception {
        // With the required version raised as well, the update is forced and there is no way to go
        // on.
        server.requiredVersion = 11;
        server.latestVersion = 11;
        Activity intro = launch();

        AlertDialog dialog = dialog();
        assertEquals("업데이트", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The negative button exists but is hidden, so the update is the only choice.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The download intent is implicit, so it is read from the launcher's own queue instead of
        // being built with start().
        Intent download = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.downloadUrl, download.getDataString());
        // The launcher closes after handing off to the download page and never queues the main
        // screen.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void optionalUpdateOffersUpdateOrLater() throws Exception {
        server.latestVersion = 11;
        Activity intro = launch();
        AlertDialog dialog = dialog();
        assertEquals("다음에", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Choosing later continues to the main screen just as when there is no update.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(startNext() instanceof MainActivity);
        assertTrue(intro.isFinishing());

        // A second launch in the same test gets the dialog again, and its positive button opens
        // the download.
        intro = launch();
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(intro).getNextStartedActivity().getAction());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void failedCheckShowsErrorAndClosesOnceConfirmed() throws Exception {
        // With both networks reported absent, the check fails with a connection error message.
        networkOff();
        Activity intro = launch();

        AlertDialog dialog = dialog();
        assertEquals("네트웍 연결 오류", shadowOf(dialog).getMessage().toString());
        // The screen stays open until the dialog is confirmed, and no next activity is queued
        // afterwards.
        assertFalse(intro.isFinishing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
