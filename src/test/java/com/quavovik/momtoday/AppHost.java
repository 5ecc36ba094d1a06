/*
 * Base class for the Robolectric tests. It runs one SiteServer per test class, whose public fields
 * tests set to shape its answers. It also gives helpers that start activities and wait on
 * asynchronous work by idling the main looper. Results posted to the main thread appear only when
 * the looper is idled, so tests go through waitUntil, dialog or startNext instead of asserting
 * right after an action. Subclasses must list RecordingWebView in @Config shadows before calling
 * loads.
 */
package com.quavovik.momtoday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SiteServer;

/**
 * The host's part for the tests: the site server per test class, the app's start from its
 * launcher, and starting the screens that the app asks for.
 */
public abstract class AppHost {

    /**
     * Static because JUnit's class hooks are static. Every test in a class shares its state, so
     * tests reset the fields they rely on.
     */
    protected static SiteServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SiteServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // Uses a wall-clock deadline, not looper time, because the condition may wait on real
        // threads that idling alone does not advance.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs what the main looper has queued, then sleeps 5 ms to give background
            // threads time to post.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The latest dialog other than a call's progress dialog, waiting for it. */
    public static AlertDialog dialog() {
        // Skips a ProgressDialog, because a call in flight shows one before its result dialog
        // appears.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a button of the dialog and lets its handler run. */
    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click runs the work the handler posted, such as finishing the activity.
        ShadowLooper.idleMainLooper();
    }

    /** Takes the device off both mobile and Wi-Fi. */
    public static void networkOff() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null info for both types makes the connectivity manager report no mobile or Wi-Fi
        // network.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /** Starts the manifest's launcher activity and lets the splash's delay pass. */
    public static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start, post-create, resume and visible, so the activity is on screen
        // before the delay is advanced.
        Activity intro = start(intent).get();
        // Advances the looper clock by one second, so the splash's delayed step runs without
        // waiting in real time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return intro;
    }

    /** Starts the activity that the app asked for next, waiting for it. */
    public static Activity startNext() throws Exception {
        return next().get();
    }

    public static ActivityController<? extends Activity> next() throws Exception {
        // Peeks so nothing is consumed while waiting; the get below then takes the intent off the
        // queue.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // Builds the class that the intent names, so start suits only explicit intents. A market
        // or tel intent has no component.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Every url and script that the app loaded into the web view, in order. */
    public static List<String> loads(WebView webView) {
        return ((RecordingWebView) Shadow.extract(webView)).loads;
    }

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Each web view's shadow has its own list.
         */
        final List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loads.add(url);
            // Calling super keeps ShadowWebView's own record, so getLastLoadedUrl and
            // wasClearCacheCalled still work beside this list.
            super.loadUrl(url);
        }
    }
}
