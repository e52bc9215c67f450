/*
 * Stand-in (not the real library) for the analytics service's crash reporter: it records an
 * uncaught exception as an event on its tracker and hands it on to the previous handler.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public final class s implements Thread.UncaughtExceptionHandler {
    private final bn tracker;
    private final Thread.UncaughtExceptionHandler previous;

    /**
     * Ignores the dispatcher and the context, which the library's reporter uses to send the
     * report.
     */
    public s(final bn tracker, final v dispatcher, final Thread.UncaughtExceptionHandler previous,
            final Context context) {
        this.tracker = tracker;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable error) {
        tracker.a("Exception", thread.getName(), String.valueOf(error), null);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
