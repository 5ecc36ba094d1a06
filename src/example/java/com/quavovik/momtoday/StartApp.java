/*
 * Runs one app start through AppHost's helpers and prints where it ended, with no asserts. The
 * @Config shadow list must keep RecordingWebView, because loads() casts the web view's shadow to
 * that class.
 */
package com.quavovik.momtoday;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start, with Robolectric as its host: the site server's stand-in runs, the launcher
 * activity starts, the splash's delay and update check run, and the screen reached is printed with
 * the page that it loads. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.RecordingWebView.class)
public class StartApp extends AppHost {

    @Test
    public void start() throws Exception {
        Activity intro = launch();
        System.out.println("started: " + intro.getClass().getSimpleName());
        // Waits up to 10 s for the launcher to ask for its next activity, so a stalled check ends
        // here with a timeout.
        Activity screen = startNext();
        WebView webView = screen.findViewById(R.id.webview1);
        System.out.println("reached: " + screen.getClass().getSimpleName() + " loading " + loads(webView));
    }
}
