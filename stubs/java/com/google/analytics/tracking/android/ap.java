/*
 * Stand-in (not the real library) for the analytics service's entry point: hands out trackers
 * and keeps the app's opt-out, which every tracker honours. It sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public final class ap {
    private static final ap INSTANCE = new ap();
    static volatile boolean optOut;

    private ap() {
    }

    /**
     * The context is ignored here, while the analytics library's entry point uses it to set itself
     * up.
     */
    public static ap a(final Context context) {
        return INSTANCE;
    }

    /** The tracker for a property id. */
    public bn a(final String trackingId) {
        return new bn(trackingId);
    }

    /** Tells the callback the current opt-out. */
    public void a(final as callback) {
        callback.a(optOut);
    }

    public void b(final boolean appOptOut) {
        optOut = appOptOut;
    }

    /** The opt-out last set, for a run to read. */
    public static boolean isOptedOut() {
        return optOut;
    }
}
