/*
 * Stand-in (not the real library) for the analytics service's tracker: it keeps the screens and
 * events it is given, unless the app is opted out, so a run can read them. It sends nothing.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public final class bn {
    public final String trackingId;
    public final List<String> screens = new ArrayList<>();
    /** "category/action/label/value" each. */
    public final List<String> events = new ArrayList<>();
    public boolean anonymizeIp;
    public String appVersion;

    bn(final String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(final boolean anonymize) {
        // Stored only; the library's tracker would apply it to the hits it sends.
        anonymizeIp = anonymize;
    }

    public void b(final String version) {
        appVersion = version;
    }

    /** A screen view. */
    public synchronized void c(final String screen) {
        if (!ap.optOut) {
            screens.add(screen);
        }
    }

    /** An event. */
    public synchronized void a(final String category, final String action, final String label,
            final Long value) {
        if (!ap.optOut) {
            events.add(category + "/" + action + "/" + label + "/" + value);
        }
    }
}
