/*
 * Handles changes to the analytics checkbox for the wrapper backend. When it is cleared, it logs
 * 'Disabled in Prefs', calls c() on v.a() and then opts the wrapper out. When it is checked, it
 * opts back in before logging 'Enabled in Prefs', so both events are sent while tracking is still
 * on. The change is always accepted.
 */
package com.mivorio.dev86290.app230919;

import android.preference.Preference;

final class AnalyticsPrefListener implements Preference.OnPreferenceChangeListener
{
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean disabled = !((Boolean)newValue).booleanValue();
        if (disabled) {
            AnalyticsHelper.trackAllEvents("Analytics", "Disabled in Prefs", null);
            com.google.analytics.tracking.android.v serviceManager = com.google.analytics.tracking.android.v.a();
            serviceManager.c();
        }
        AnalyticsWrapper.getInstance().setOptOut(disabled);
        if (!disabled) {
            AnalyticsHelper.trackAllEvents("Analytics", "Enabled in Prefs", null);
        }
        return true;
    }
}
