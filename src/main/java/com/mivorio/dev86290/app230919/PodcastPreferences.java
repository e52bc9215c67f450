/*
 * Shows the podcast preference screen from its XML resource and attaches the analytics setup to
 * it. The static getStreamMode reads the chosen mode back as the name of a StreamMode constant,
 * without the screen having to be open.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast's preferences: how a remote episode that is not cached yet is played, and the
 * analytics checkbox.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {

    /**
     * getStreamMode reads the mode under this key from the default shared preferences.
     */
    static final String KEY_STREAM_MODE = "stream_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
        AnalyticsHelper.setupAnalyticsPreferences(this);
    }

    /**
     * The stored mode, read by both podcast screens when they start. Streaming until one is chosen.
     */
    static StreamMode getStreamMode(Context context) {
        String mode = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_STREAM_MODE, StreamMode.STREAM.name());
        // Enum valueOf throws IllegalArgumentException when the stored string is not the exact
        // name of a StreamMode constant.
        return StreamMode.valueOf(mode);
    }
}
