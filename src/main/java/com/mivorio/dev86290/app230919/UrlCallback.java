/*
 * UrlResolveTask calls it from onPostExecute, on the main thread, once per run.
 */
package com.mivorio.dev86290.app230919;

/**
 * Receives a resolved stream address: the address where the server answers, or null, and the last
 * address reached.
 */
interface UrlCallback {
    void onUrlResolved(String url, String lastUrl);
}
