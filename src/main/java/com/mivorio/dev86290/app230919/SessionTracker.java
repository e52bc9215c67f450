/*
 * Keeps static state shared by every screen; no instance is ever made. The started-screen counter
 * drives the Start and End events, while the resumed screen's name and resume time feed
 * flushSession. Screen time is reported only between onActivityResumed and onActivityPaused.
 */
package com.mivorio.dev86290.app230919;

import android.app.Activity;
import android.os.SystemClock;

/**
 * The session side of the app's analytics. Screens report their lifecycle here; a session runs
 * while any of them is started, and the time spent on the resumed screen is handed to
 * AnalyticsHelper when flushSession is called.
 */
final class SessionTracker {
    /**
     * Number of screens started and not yet stopped; a session starts when it goes from 0 to 1 and
     * ends when it returns to 0.
     */
    private static int startedCount;
    private static String resumedScreen;
    private static long resumedAt;

    private SessionTracker() {
    }

    static void onActivityCreated(Activity activity) {
        AnalyticsHelper.trackScreenView(activity.getClass().getSimpleName());
    }

    static void onActivityStarted() {
        // The post-increment tests the old count, so only the first started screen logs Start; two
        // starts give counts 1 and 2 and a single Start event.
        if (startedCount++ == 0) {
            AnalyticsHelper.trackEvent("Session", "Start", null);
        }
    }

    static void onActivityResumed(Activity activity) {
        resumedScreen = activity.getClass().getSimpleName();
        // Elapsed realtime keeps counting through sleep and is unaffected by wall-clock changes.
        resumedAt = SystemClock.elapsedRealtime();
    }

    static void onActivityPaused() {
        // With no resumed screen, flushSession reports nothing.
        resumedScreen = null;
    }

    static void onActivityStopped() {
        // The > 0 check keeps an extra stop from driving the count negative, so End is logged
        // once, when the count reaches 0.
        if (startedCount > 0 && --startedCount == 0) {
            AnalyticsHelper.trackEvent("Session", "End", null);
        }
    }

    static void onActivityBackPressed(Activity activity) {
        AnalyticsHelper.trackEvent("Session", "Back Pressed", activity.getClass().getSimpleName());
    }

    /**
     * Hands the time spent on the resumed screen, in seconds, to AnalyticsHelper.
     */
    static void flushSession() {
        if (resumedScreen != null) {
            // Whole seconds, truncated: 2500 ms gives 2.
            long seconds = (SystemClock.elapsedRealtime() - resumedAt) / 1000L;
            AnalyticsHelper.trackEvent("Session", "Screen Time", resumedScreen + " " + seconds + " s");
            // Restarting the clock means the next flush counts only the time since this one.
            resumedAt = SystemClock.elapsedRealtime();
        }
    }
}
