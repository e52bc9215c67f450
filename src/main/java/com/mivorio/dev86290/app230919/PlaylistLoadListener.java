/*
 * Single-method callback through which a finished task hands over its PlaylistResult.
 */
package com.mivorio.dev86290.app230919;

/**
 * Gets the result of a task that reads a track's tags or resolves a stream's playlist.
 */
interface PlaylistLoadListener {
    void onPlaylistLoaded(PlaylistResult result);
}
