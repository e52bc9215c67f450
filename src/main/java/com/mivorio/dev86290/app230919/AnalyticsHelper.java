/*
 * Static front for analytics that routes each call to up to two backends, the com.google.analytics
 * tracking classes and AnalyticsWrapper, according to three static switches. Activity hooks,
 * initialization and events check each switch separately, so a switched-off backend is simply
 * skipped, and trackAllEvents sends one event to both. The user's choice is kept as the boolean
 * 'enable_analytics' in the default shared preferences. setAnalyticsEnabled writes it and
 * readAnalyticsEnabled reads it. setupAnalyticsPreferences adds the matching checkbox to a
 * preference screen and attaches the listener for whichever backend is active.
 */
package com.mivorio.dev86290.app230919;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public final class AnalyticsHelper
{

    /**
     * Only gaEnabled starts true. With these values the wrapper and legacy paths are skipped, and
     * isAnalyticsEnabled returns true.
     */
    private static boolean gaEnabled = true;
    private static boolean wrapperEnabled = false;
    private static boolean legacyEnabled = false;

    static void stopActivityTracking(Activity activity)
    {
        if (gaEnabled) {
            com.google.analytics.tracking.android.n.a().b(activity);
        }
        if (wrapperEnabled) {
            AnalyticsWrapper.getInstance().trackBlankEvent();
        }
    }

    static void startActivityTracking(Activity activity, String category) {
        if (gaEnabled) {
            com.google.analytics.tracking.android.n.a().a(activity);
        }
        if (wrapperEnabled) {
            AnalyticsWrapper.getInstance().trackScreen(category);
        }
    }

    static void initTracking(Context context) {
        if (gaEnabled) {
            com.google.analytics.tracking.android.n.a().a(context);
        }
        if (wrapperEnabled) {
            AnalyticsWrapper.getInstance().initialize(context);
        }
    }

    static void setAnalyticsEnabled(Context context, boolean enabled) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("enable_analytics", enabled);
                // commit writes synchronously, and its boolean result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Does nothing unless some backend is enabled, and attaches listeners only if the loaded XML
     * contains the checkbox. With the wrapper enabled, prefSync mirrors the wrapper's opt-out back
     * to the checkbox, and the checkbox drives the wrapper. Otherwise the legacy listener is used
     * if legacyEnabled is set. With only gaEnabled true, as now, no listener is attached.
     */
    static void setupAnalyticsPreferences(SherlockPreferenceActivity prefActivity) {
        if (isAnalyticsEnabled()) {
            prefActivity.addPreferencesFromResource(R.xml.analytics_prefs);
            CheckBoxPreference analyticsPref = (CheckBoxPreference)prefActivity.findPreference("enable_analytics");
            if (analyticsPref != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(prefActivity);
                if (prefs != null) {
                    PrefsAnalyticsSync prefSync = new PrefsAnalyticsSync(prefs, analyticsPref);
                    if (wrapperEnabled) {
                        AnalyticsWrapper.getInstance().setOptOutListener(prefSync);
                        analyticsPref.setOnPreferenceChangeListener(new AnalyticsPrefListener());
                    } else if (legacyEnabled) {
                        analyticsPref.setOnPreferenceChangeListener(new LegacyAnalyticsPrefListener());
                    }
                }
            }
        }
    }

    static void trackScreenView(String name) {
        if (gaEnabled) {
            com.google.analytics.tracking.android.n.a();
            com.google.analytics.tracking.android.n.b().c(name);
        }
    }

    static void trackEvent(String category, String action, String label)    {
        if (gaEnabled) {
            com.google.analytics.tracking.android.n.a();
            com.google.analytics.tracking.android.n.b().a(category, action, label, null);
        }
    }

    static boolean isAnalyticsEnabled() {
        return (gaEnabled) || wrapperEnabled || legacyEnabled;
    }

    /**
     * Ad events use category 'AdMob' and a null label. The wrapper replaces the null label with
     * the package name, while the GA call passes it unchanged.
     */
    static void trackAdClick() {
        trackAllEvents("AdMob", "Clicked", null);
    }

    static void trackWrapperEvent(String category, String action, String label) {
        if (wrapperEnabled) {
            AnalyticsWrapper.getInstance().trackEvent(category, action, label, null);
        }
    }

    /**
     * Returns false when there is no context or no preferences. Returns true when preferences
     * exist but the key was never written.
     */
    static boolean readAnalyticsEnabled(Context context) {
        boolean enabled = false; // Default to disabled
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                enabled = prefs.getBoolean("enable_analytics", true);
            }
        }
        return enabled;
    }

    static void trackAdReceived() {
        trackAllEvents("AdMob", "Received", null);
    }

    /**
     * Sends the same event to the GA path first and then to the wrapper. Each path checks its own
     * switch, so with the current flags only the GA call runs.
     */
    static void trackAllEvents(String category, String action, String label) {
        trackEvent(category, action, label);
        trackWrapperEvent(category, action, label);
    }

    static void trackAdFailed() {
        trackAllEvents("AdMob", "Failed (Nothing Received)", null);
    }
}
