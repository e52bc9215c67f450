/*
 * Runs as an AsyncTask. doInBackground opens the URL in params[0], scans lines until one looks
 * like an address and builds a result from it; onPostExecute then hands that result to the
 * listener on the main thread. onCancelled drops the listener reference as well as blocking
 * delivery.
 */
package com.mivorio.dev86290.app230919;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Loads a stream's playlist file (.pls or .m3u) and gives its listener the first address that the
 * file lists; PlaylistResult.empty() when the file lists none or can't be read. The result reaches
 * the listener only if the task was not cancelled.
 */
final class PlaylistFileTask extends AsyncTask<String, Void, PlaylistResult> {
    private PlaylistLoadListener listener;

    PlaylistFileTask(final PlaylistLoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected PlaylistResult doInBackground(final String... params) {
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(params[0]).openStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // .pls: "File1=address"; .m3u: an address on a line of its own, "#" lines are comments
                    if (line.regionMatches(true, 0, "File", 0, 4) && line.indexOf('=') > 0) {
                        return new PlaylistResultBuilder().url(line.substring(line.indexOf('=') + 1).trim()).build();
                    } else if (!line.startsWith("#") && line.contains("://")) {
                        return new PlaylistResultBuilder().url(line).build();
                    }
                }
            } finally {
                // Runs even when the loop returns early, so the stream is closed on every path out
                // of the reading.
                reader.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return PlaylistResult.empty();
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(final PlaylistResult result) {
        if (!isCancelled() && listener != null) {
            listener.onPlaylistLoaded(result);
        }
    }
}
