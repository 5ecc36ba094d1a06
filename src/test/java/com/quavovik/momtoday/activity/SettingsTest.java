/*
 * Tests SettingsActivity against the push flags the server stores per member. The screen reads
 * them into checkbox preferences and sends the values when left by back or up. After a failed read
 * it shows the server's message and closes. loggedIn sets the member's AK cookie and puts a value
 * map on the server, and the server writes saved values into that same map, so tests read the
 * results from it.
 */
package com.quavovik.momtoday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.quavovik.momtoday.AppHost;
import com.quavovik.momtoday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHost {

    /** Opens the settings from the main page's m2app://settings link. */
    private static Activity openSettings() throws Exception {
        launch();
        WebView webView = startNext().findViewById(R.id.webview1);
        // Reaching settings through the main page's link rule also covers the m2app settings link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "m2app://settings");
        return startNext();
    }

    private static CheckBoxPreference shown(Activity settings, String key) {
        // The preference fragment may not be attached when the activity is returned, so the helper
        // waits until it is found.
        waitUntil(() -> settings.getFragmentManager().findFragmentById(android.R.id.content) != null);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return (CheckBoxPreference) fragment.findPreference(key);
    }

    private static Map<String, String> loggedIn(String member) {
        CookieManager.getInstance().setCookie("http://www.community.example", "AK=" + member);
        // Copied into a HashMap because Map.of is immutable, and the server updates the values on
        // save.
        Map<String, String> stored = new HashMap<>(Map.of("pushRcvMemo", "false", "pushRcvBuddy", "true",
                "pushRcvComment", "true", "pushRcvNoti", "false"));
        server.members.put(member, stored);
        return stored;
    }

    @Test
    public void settingsShowServerValuesAndSendToggledValuesOnBack() throws Exception {
        Map<String, String> stored = loggedIn("member2");
        Activity settings = openSettings();

        CheckBoxPreference memo = shown(settings, "pushRcvMemo");
        assertFalse(memo.isChecked());
        assertTrue(shown(settings, "pushRcvBuddy").isChecked());
        assertFalse(shown(settings, "pushRcvNoti").isChecked());
        memo.setChecked(true);

        // Leaving by back sends every value, not only the changed one: pushRcvNoti is still false
        // afterwards.
        settings.onBackPressed();
        waitUntil(() -> stored.get("pushRcvMemo").equals("true"));
        assertEquals("false", stored.get("pushRcvNoti"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void readArrivingAfterTheScreenWasLeftStillShowsTheList() throws Exception {
        loggedIn("member4");
        launch();
        Activity main = startNext();
        List<Runnable> calls = new ArrayList<>();
        // Captures AsyncTask work instead of running it, so the read can be run by hand later.
        ShadowPausedAsyncTask.overrideExecutor(calls::add);
        ActivityController<? extends Activity> controller = start(new Intent(main, SettingsActivity.class));
        // The screen is paused, saved and stopped before its read has run.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Runs the captured read only now; the list must still show the server's values.
        calls.get(0).run();
        assertFalse(shown(controller.get(), "pushRcvMemo").isChecked());
    }

    @Test
    public void upSendsTheStoredValuesToo() throws Exception {
        Map<String, String> stored = loggedIn("member3");
        Activity settings = openSettings();
        shown(settings, "pushRcvBuddy").setChecked(false);

        // The action bar's home item takes the same save path as back.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        waitUntil(() -> stored.get("pushRcvBuddy").equals("false"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void failedReadShowsServerMessageAndCloses() throws Exception {
        // Without loggedIn for this member, the read fails and the server's message appears in a
        // dialog.
        Activity settings = openSettings();
        assertEquals("로그인이 필요합니다.", shadowOf(dialog()).getMessage().toString());
        assertFalse(settings.isFinishing());
        // The screen closes only after the message is confirmed.
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
    }
}
