/*
 * Checkbox listener for the legacy backend. When the box is cleared, it logs 'Disabled in Prefs'
 * and calls c() on v.a(). When the box is checked, it logs 'Enabled in Prefs'. It leaves
 * AnalyticsWrapper untouched and always accepts the change.
 */
package com.mivorio.dev86290.app230919;

import android.preference.Preference;

final class LegacyAnalyticsPrefListener
    implements Preference.OnPreferenceChangeListener
{
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean disabled = !((Boolean)newValue).booleanValue();
        if (disabled) {
            AnalyticsHelper.trackAllEvents("Analytics", "Disabled in Prefs", null);
            com.google.analytics.tracking.android.v serviceManager = com.google.analytics.tracking.android.v.a();
            serviceManager.c();
        }
        if (!disabled) {
            AnalyticsHelper.trackAllEvents("Analytics", "Enabled in Prefs", null);
        }
        return true;
    }
}
