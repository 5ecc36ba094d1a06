/*
 * Application entry point that, before any activity runs, gives AppInfo its Context, initialises
 * Navigator and registers a lifecycle tracker. The tracker hands each resumed activity to
 * Navigator and keeps a count of started activities, which getStartedCount exposes.
 */
package com.quavovik.momtoday;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.quavovik.momtoday.core.Navigator;

public class MainApplication extends Application {

    ActivityTracker activityTracker;

    /**
     * Reads the tracker's private counter directly, which the enclosing class is allowed to do. It
     * works only after onCreate has created the tracker.
     */
    public int getStartedCount() {
        return activityTracker.startedCount;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        AppInfo.setContext(this);
        Navigator.init(this);
        activityTracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(activityTracker);
    }

    @Override
    public void onTerminate() {
        Navigator.clearActivityStack();
        super.onTerminate();
    }



    /**
     * Logs activity lifecycle events and counts started activities.
     */
    class ActivityTracker implements ActivityLifecycleCallbacks {

        /**
         * Incremented in onActivityStarted and decremented in onActivityStopped, so it counts
         * activities between those two calls. For example, A started, B started, A stopped gives
         * 1.
         */
        private int startedCount = 0;


        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d("m2life", "onActivityCreated >> " + activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d("m2life", "onActivityDestroyed >> " + activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d("m2life", "onActivityPaused >> " + activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("m2life", "onActivityResumed >> " + activity);
            // Runs on every resume, not only the first, so the same activity reaches pushActivity
            // each time it returns to the foreground.
            Navigator.pushActivity(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d("m2life", "onActivitySaveInstanceState >> " + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("m2life", "onActivityStarted >> " + activity);
            startedCount += 1;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("m2life", "onActivityStopped >> " + activity);
            startedCount -= 1;
        }

    }

}
