/*
 * Singleton around a GA tracker that records screens and events only after initialize has built a
 * tracker and the static enabled flag is true. initialize stores the application context. On the
 * first call that yields a tracker, it registers an opt-out callback, calls a(300) on v.a(), and
 * sets a new s as the default uncaught-exception handler. Every other method checks its tracker
 * field for null first, so calls made before initialize are dropped.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;

public final class AnalyticsWrapper {

    /**
     * enabled is false, so initialize builds no tracker and every tracking call is dropped.
     */
    private static boolean enabled = false;
    Context appContext;
    private com.google.analytics.tracking.android.bn defaultTracker;
    private com.google.analytics.tracking.android.ap tracker;

    private AnalyticsWrapper() {}

    AnalyticsWrapper(byte b) {
        this();
    }

    public static AnalyticsWrapper getInstance() {
        return AnalyticsHolder.instance;
    }

    public final void initialize(Context context)
    {
        // This is read before appContext is assigned, so the callback and the handler are
        // installed once. A later call with a new context rebuilds the tracker but skips that
        // block.
        boolean isFirstInit = this.appContext == null;
        if ((context != null) && (enabled)) {
            this.appContext = context.getApplicationContext();

            this.tracker = com.google.analytics.tracking.android.ap.a(context);
            this.defaultTracker = this.tracker.a("UA-XXXXXXXX-X");
            this.defaultTracker.a(true);
            this.defaultTracker.b("3.2.9");
        }
        if ((isFirstInit) && (this.defaultTracker != null))
        {
            AnalyticsStatusCallback callback = new AnalyticsStatusCallback(this);
            setOptOutListener(callback);

            com.google.analytics.tracking.android.v serviceManager = com.google.analytics.tracking.android.v.a();
            serviceManager.a(300);


            com.google.analytics.tracking.android.v reportManager = com.google.analytics.tracking.android.v.a();
            // The handler already in place is read before it is replaced and is passed into the
            // new s.
            Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            com.google.analytics.tracking.android.s exceptionReporter = new com.google.analytics.tracking.android.s(this.defaultTracker, reportManager, previousHandler, this.appContext);
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
        }
    }

    public final void setOptOutListener(com.google.analytics.tracking.android.as listener)
    {
        if (this.tracker != null)
        {
            this.tracker.a(listener);
        }
    }

    public final void trackScreen(String name)
    {
        if ((this.defaultTracker != null) && (enabled))
        {
            this.defaultTracker.c(name);
        }
    }

    public final void trackEvent(String category, String action, String label, Long value)
    {
        if ((this.defaultTracker != null) && (enabled))
        {
            if (label == null)
            {
                // A null label is replaced with the package name. An empty label is kept as is.
                label = "com.mivorio.dev86290.app230919";
            }
            this.defaultTracker.a(category, action, label, value);
        }
    }

    public final void setOptOut(boolean optOut)
    {
        if (this.tracker != null)
        {
            this.tracker.b(optOut);
        }
    }

    /**
     * Sends empty category, action and label with value 0. Because the label is empty rather than
     * null, it is not replaced.
     */
    public final void trackBlankEvent()
    {
        trackEvent("", "", "", Long.valueOf(0L));
    }
}
