/*
 * Stand-in (not the real library) for the analytics service's opt-out callback: it is told
 * whether the app is opted out.
 */
package com.google.analytics.tracking.android;

public interface as {
    void a(boolean optOut);
}
