/*
 * Stand-in (not the real library) for the analytics service's dispatcher: it holds hits in the
 * trackers, so dispatching sends nothing.
 */
package com.google.analytics.tracking.android;

public final class v {
    private static final v INSTANCE = new v();
    public int dispatchPeriodSeconds;

    private v() {
    }

    public static v a() {
        return INSTANCE;
    }

    public void a(final int seconds) {
        dispatchPeriodSeconds = seconds;
    }

    /** Dispatches the stored hits: there is nowhere to send them. */
    public void c() {
    }
}
