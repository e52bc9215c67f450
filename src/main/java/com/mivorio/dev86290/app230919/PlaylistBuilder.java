/*
 * Collects overrides through chained setters; build then creates the Playlist from the parsed
 * asset JSON. It replaces folder, sort order, repeat mode, detail activity and playback order with
 * the builder's own values, so those keys in the asset file never take effect. setAssetPath must
 * run before build, which gives null while no settings have been parsed.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds a playlist from its asset file: the file holds the playlist's settings in the JSON form
 * that Playlist reads and, for a playlist that is not expanded, its tracks. The folder of the
 * asset file is the folder of the asset tracks.
 */
public final class PlaylistBuilder {
    private final Context context;
    private JSONObject settings;
    private boolean withTracks;
    private String folder = "";
    private SortOrder sortOrder = SortOrder.MANUAL;
    private PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    private PlayModeKind repeatMode = PlayModeKind.OFF;
    private String detailActivity = "";

    public PlaylistBuilder(final Context context) {
        this.context = context;
    }

    /** Reads the asset file; build() gives null when it can't be read. */
    public PlaylistBuilder setAssetPath(final String path) {
        // The folder is everything before the last slash, so "podcasts/show/list.json" gives
        // "podcasts/show" and a bare file name gives an empty folder.
        final int slash = path.lastIndexOf('/');
        folder = slash < 0 ? "" : path.substring(0, slash);
        try (InputStream in = context.getAssets().open(path)) {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int count;
            // Reads in 4 KB chunks until the end of the stream, so the whole file is collected
            // before parsing.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            settings = new JSONObject(bytes.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A read or parse failure also discards settings from any earlier successful call, so
            // build gives null until a later call succeeds.
            settings = null;
        }
        return this;
    }

    /** Takes the tracks that the asset file lists as well. */
    public PlaylistBuilder loadTracks(final Context context) {
        // Only sets a flag; the tracks are taken from the settings when build runs.
        withTracks = true;
        return this;
    }

    public PlaylistBuilder setSortOrder(final SortOrder order) {
        sortOrder = order;
        return this;
    }

    public PlaylistBuilder setPlaybackOrder(final PlaybackOrder order) {
        playbackOrder = order;
        return this;
    }

    public PlaylistBuilder setRepeatMode(final PlayModeKind mode) {
        repeatMode = mode;
        return this;
    }

    /** The class name of the activity that shows one track. */
    public PlaylistBuilder setDetailActivity(final String className) {
        detailActivity = className;
        return this;
    }

    public Playlist build() {
        if (settings == null) {
            return null;
        }
        final Playlist playlist = new Playlist(settings, withTracks);
        playlist.folder = folder;
        playlist.sortOrder = sortOrder;
        playlist.repeatMode = repeatMode;
        playlist.activityClassName = detailActivity;
        // Goes through setPlaybackOrder rather than the field, so a shuffle order is drawn for the
        // tracks just loaded, after the JSON constructor has applied the file's own order.
        playlist.setPlaybackOrder(playbackOrder);
        return playlist;
    }
}
