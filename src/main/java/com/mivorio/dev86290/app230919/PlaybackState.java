/*
 * Four playback states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev86290.app230919;

enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
