/*
 * Stand-in (not the real library) for the analytics service's activity tracker: an activity's
 * start is a screen view of its class name on the one default tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public final class n {
    private static final n INSTANCE = new n();
    private static final bn TRACKER = new bn("default");
    Context context;

    private n() {
    }

    public static n a() {
        return INSTANCE;
    }

    public static bn b() {
        return TRACKER;
    }

    public void a(final Context appContext) {
        context = appContext;
    }

    public void a(final Activity activity) {
        TRACKER.c(activity.getClass().getName());
    }

    /** An activity's stop ends nothing that the default tracker keeps. */
    public void b(final Activity activity) {
    }
}
