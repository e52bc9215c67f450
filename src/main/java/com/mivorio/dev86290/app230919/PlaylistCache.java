/*
 * Moves a playlist's JSON form to and from a private app file. The Playlist constructor or load
 * fills json; writeTo wraps it with a timestamp under the keys "timestamp" and "playlist", and
 * load parses that wrapper back. The volatile state lets another thread watch progress or set
 * CANCELLED to stop a load between reads.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A playlist saved in a private app file: its JSON form with the time that it was written.
 */
public final class PlaylistCache {

    /** Where the work on the file stands; CANCELLED stops a load. */
    public enum CacheState {
        PENDING, RUNNING, DONE, ERROR, CANCELLED
    }

    volatile CacheState state = CacheState.PENDING;
    /** When the file was written, in milliseconds since 1970. */
    long timestamp;
    JSONObject json;

    public PlaylistCache() {
    }

    public PlaylistCache(final Playlist playlist) {
        try {
            json = playlist.toJson();
        } catch (JSONException e) {
            // A JSON failure becomes an unchecked IllegalArgumentException, so callers of this
            // constructor need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    /** A load that was cancelled holds nothing to use. */
    public boolean isInvalid() {
        return state == CacheState.CANCELLED;
    }

    /** Writes the playlist stamped with the time now. */
    public void writeTo(final DataOutputStream out) throws IOException {
        // The stamp is taken when the data is written and kept in the field too, so the object
        // reports the time of its last write.
        timestamp = System.currentTimeMillis();
        try {
            out.write(new JSONObject().put("timestamp", timestamp).put("playlist", json).toString()
                    .getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Reads the named private file; FileNotFoundException when there is none. */
    public void load(final Context context, final String filename) throws IOException {
        state = CacheState.RUNNING;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(filename)) {
            final byte[] buffer = new byte[8192];
            int count;
            // State is checked before each read, so a cancel takes effect within one 8 KB chunk;
            // the early return then leaves timestamp and json untouched and state CANCELLED.
            while (state != CacheState.CANCELLED && (count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            if (state == CacheState.CANCELLED) {
                return;
            }
            final JSONObject file = new JSONObject(bytes.toString("UTF-8"));
            timestamp = file.getLong("timestamp");
            json = file.getJSONObject("playlist");
            state = CacheState.DONE;
        } catch (FileNotFoundException e) {
            state = CacheState.ERROR;
            throw e;
        } catch (JSONException e) {
            state = CacheState.ERROR;
            throw new IOException(e);
        }
    }
}
