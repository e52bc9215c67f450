/*
 * Opt-out listener that writes the inverse of the tracker's flag as 'enable_analytics' to the
 * given preferences and sets the checkbox to match, so both show the same state.
 * setupAnalyticsPreferences registers it when the wrapper is enabled.
 */
package com.mivorio.dev86290.app230919;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

final class PrefsAnalyticsSync implements com.google.analytics.tracking.android.as {

    final CheckBoxPreference checkBox;
    final SharedPreferences prefs;

    PrefsAnalyticsSync(SharedPreferences prefs, CheckBoxPreference checkBoxPreference) {
        this.prefs = prefs;
        checkBox = checkBoxPreference;
    }

    public final void a(boolean optOut) {
        boolean enabled = !optOut;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("enable_analytics", enabled);
        editor.commit();
        this.checkBox.setChecked(enabled);
    }
}
