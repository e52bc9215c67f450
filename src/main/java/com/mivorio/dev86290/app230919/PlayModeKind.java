/*
 * Playlist wraps past its ends unless the mode is OFF; ONE_TRACK also replays a track that ends.
 */
package com.mivorio.dev86290.app230919;

/**
 * A playlist's repeat mode.
 */
public enum PlayModeKind {
    OFF, ONE_TRACK, ALL_TRACKS
}
