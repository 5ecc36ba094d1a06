/*
 * Static hub for screen changes and shared app state. Each go method builds an explicit Intent
 * with a "url" extra, sets its task flags and starts it through launchActivity, which also chooses
 * the transition animation; goMain starts MainActivity directly. It also holds the application
 * context, the current MainActivity and a short stack of soft references to recent activities, so
 * init must run before the stack or getContext is used. Helper methods mark activities dirty
 * through Refreshable, check login from a cookie and load PushSettings.
 */
package com.quavovik.momtoday.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quavovik.momtoday.MainApplication;
import com.quavovik.momtoday.R;
import com.quavovik.momtoday.activity.BoardListActivity;
import com.quavovik.momtoday.activity.BoardViewActivity;
import com.quavovik.momtoday.activity.LogonActivity;
import com.quavovik.momtoday.activity.MainActivity;
import com.quavovik.momtoday.activity.MbookEditActivity;
import com.quavovik.momtoday.activity.MlogWebActivity;
import com.quavovik.momtoday.activity.SettingsActivity;
import com.quavovik.momtoday.activity.UserHomeActivity;
import com.quavovik.momtoday.web.WebViewActivity;
import com.quavovik.util.CookieUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class Navigator {

    private static MainApplication application;

    /**
     * The newest activity sits at index 0 and the list is trimmed to at most two entries; it stays
     * null until init.
     */
    private static List<SoftReference<Activity>> activityStack;

    private static MainActivity mainActivity;


    public static Context getContext() {
        return application;
    }


    public static void pushActivity(Activity activity) {
        // Pushing the activity already on top is ignored, so repeated calls from the same screen
        // keep a single entry.
        if (!(activityStack.size() > 0 && activity == activityStack.get(0).get())) {
            activityStack.add(0, new SoftReference<>(activity));

            // 스텍의 크기를 2개로 줄인다. (2개 이상일 경우 메모리 관리를 위해 이전 activity들을 메모리 해제한다.)
            int size = activityStack.size();
            if (size > 2) {
                // Example: with A, B, C at indices 0 to 2, i starts at 2, so C's reference is
                // cleared and removed, leaving A and B; removing from the end keeps the lower
                // indices valid during the loop.
                for (int i = size - 1; i > 1; i--) {
                    SoftReference<Activity> ref = activityStack.get(i);
                    ref.clear();
                    activityStack.remove(i);
                }
            }
        }
    }

    public static void goLogon(Context context, String url) {
        Log.d("m2app", "@@@ goLogon() - " + url);

        Intent intent = new Intent(context, LogonActivity.class);
        intent.putExtra("url", url);
        // CLEAR_TOP with SINGLE_TOP reuses an existing LogonActivity in the task and drops the
        // screens above it, instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        launchActivity(context, intent);
    }

    public static void goUserHome(Context context, String url) {
        Log.d("m2app", "@@@ goUserHome() - " + url);

        Intent intent = new Intent(context, UserHomeActivity.class);
        // No flags are set here, so each call adds a new UserHomeActivity.
        intent.putExtra("url", url);

        launchActivity(context, intent);
    }

    public static void goMlog(Context context, String url) {
        Log.d("m2app", "@@@ goMlog() - " + url);
        Intent intent = new Intent(context, MlogWebActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        launchActivity(context, intent);
    }

    public static void goBoardList(Context context, String url) {
        Log.d("m2app", "@@@ goBoardList() - " + url);
        Intent intent = new Intent(context, BoardListActivity.class);
        intent.putExtra("url", url);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        launchActivity(context, intent);
    }
    public static void goWebView(Context context, String url) {
        // Same as openWebView with a null title.
        openWebView(context, url, null);
    }

    public static void openWebView(Context context, String url, String title) {
        Log.d("m2app", "@@@ goWebview() - " + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // title may be null, which is what goWebView passes.
        intent.putExtra("title", title);

        launchActivity(context, intent);
    }

    public static void goMain(Context context, boolean clearCache) {
        Log.d("m2app", "@@@ goMain() - clearCache:" + clearCache);

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("url", "http://www.webapp.example/");
        // Always opens the fixed site root; clearCache travels along as an extra.
        intent.putExtra("clearCache", clearCache);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Started directly, not through launchActivity, so no transition is overridden.
        context.startActivity(intent);
    }

    public static void goMainKeepCache(Context context) {
        goMain(context, false);
    }

    public static void goSettings(Context context) {
        Log.d("m2app", "@@@ goSettings()");
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        launchActivity(context, intent);
    }

    public static void launchActivity(Context context, Intent intent) {
        context.startActivity(intent);

        if (context instanceof Activity) {
            // Moving from an article view to the list plays no animation; every other start from
            // an Activity slides in from the right while the old screen zooms out, and a
            // non-Activity context gets no override.
            if (context instanceof BoardViewActivity && intent.getComponent().getClassName().indexOf("BoardListActivity") != -1) {
                ((Activity) context).overridePendingTransition(0, 0);
            } else {
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.zoom_out);
            }
        }
    }

    public static void clearActivityStack() {
        // 스텍에 있는 activity들을 메모리 해제한다.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            SoftReference<Activity> ref = activityStack.get(i);
            ref.clear();
            activityStack.remove(i);
        }
    }

    public static void init(MainApplication application) {
        Navigator.application = application;

        // Creates the stack; any call that touches activityStack before this fails on null.
        activityStack = new ArrayList<>();
    }

    public static Activity getPreviousActivity() {
        // Null when there are fewer than two entries or when the soft reference has been cleared.
        return activityStack.size() > 1 ? activityStack.get(1).get() : null;
    }

    public static void markActivityDirty(Activity activity) {
        // Null or non-Refreshable activities are skipped silently.
        if (activity != null && activity instanceof Refreshable) {
            ((Refreshable) activity).markDirty();
        }
    }

    public static void markPreviousActivityDirty() {
        markActivityDirty(getPreviousActivity());
    }

    public static boolean isLoggedIn() {
        // Logged in means CookieUtils.getSiteCookie returns a non-null value for "AK".
        return CookieUtils.getSiteCookie("AK") != null;
    }

    public static void setMainActivity(MainActivity activity) {
        mainActivity = activity;
    }

    public static MainActivity getMainActivity() {
        // Null until a MainActivity has called setMainActivity in onCreate.
        return mainActivity;
    }

    public static PushSettings loadPushSettings() {
        // Each call returns a new instance filled from preferences, so callers never share one
        // copy.
        PushSettings pushSettings = new PushSettings();
        pushSettings.load();

        return pushSettings;
    }

    public static void goBoardView(Context context, String url) {
        Log.d("m2app", "@@@ goBoardView() - " + url);

        Intent intent = new Intent(context, BoardViewActivity.class);
        intent.putExtra("url", url);
        // REORDER_TO_FRONT brings an existing BoardViewActivity forward instead of creating
        // another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        launchActivity(context, intent);
    }

    public static void goMbookEdit(Context context, String url) {
        Log.d("m2app", "@@@ goMbookEdit() - " + url);
        Intent intent = new Intent(context, MbookEditActivity.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        launchActivity(context, intent);
    }

    public static boolean isAppRunning() {
        // True while getStartedCount is positive.
        return application.getStartedCount() > 0;
    }

}
