/*
 * isLiveStream lets callers test for LIVE without comparing the constants themselves.
 */
package com.mivorio.dev86290.app230919;

/**
 * What an AudioItem is: a recording, or a live stream, which is neither downloaded nor set as a
 * ringtone.
 */
public enum TrackType {
    AUDIO, LIVE;

    public boolean isLiveStream() {
        return this == LIVE;
    }
}
