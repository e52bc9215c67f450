/*
 * Receives the tracker's opt-out flag and stores its inverse as 'enable_analytics' in the default
 * preferences of the wrapper's application context.
 */
package com.mivorio.dev86290.app230919;

final class AnalyticsStatusCallback implements com.google.analytics.tracking.android.as {

    final AnalyticsWrapper wrapper;

    AnalyticsStatusCallback(AnalyticsWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public final void a(boolean optOut)
    {
        boolean enabled = !optOut;
        AnalyticsHelper.setAnalyticsEnabled(this.wrapper.appContext, enabled);
    }
}
