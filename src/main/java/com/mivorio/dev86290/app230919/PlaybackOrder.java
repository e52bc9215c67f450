/*
 * SHUFFLE makes Playlist step through a random permutation of its tracks.
 */
package com.mivorio.dev86290.app230919;

/**
 * The order in which a playlist advances through its tracks.
 */
public enum PlaybackOrder {
    SEQUENTIAL, SHUFFLE
}
