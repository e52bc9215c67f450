/*
 * Runs the redirect loop on a background thread using ShoutcastInfoTask.read, then passes both
 * addresses to the UrlCallback on the main thread.
 */
package com.mivorio.dev86290.app230919;

import android.os.AsyncTask;

/**
 * Resolves a stream address: follows its server's redirects, reading only the headers, to the
 * address where the server answers with the stream. The callback gets that address, or null and
 * the last address reached, unless the task was cancelled.
 */
final class UrlResolveTask extends AsyncTask<String, Void, String[]> {
    /**
     * Caps the number of header reads, so a chain of redirects ends after five tries.
     */
    private static final int MAX_REDIRECTS = 5;

    private UrlCallback callback;

    UrlResolveTask(final UrlCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String[] doInBackground(final String... params) {
        String url = params[0];
        // Example: address A redirects to B and B is online; round 0 moves url to B, and round 1
        // returns {B, B}. Five redirects in a row end the loop with {null, the sixth address}.
        for (int i = 0; i < MAX_REDIRECTS; i++) {
            final StreamInfo info = ShoutcastInfoTask.read(url);
            if (info.isOnline()) {
                return new String[] { url, url };
            }
            // An offline answer with no redirect address is a dead end, so the loop stops and
            // reports the address that gave it.
            if (info.getStreamUrl().length() == 0) {
                break;
            }
            url = info.getStreamUrl();
        }
        return new String[] { null, url };
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }

    @Override
    protected void onPostExecute(final String[] result) {
        if (!isCancelled() && callback != null) {
            callback.onUrlResolved(result[0], result[1]);
        }
    }
}
