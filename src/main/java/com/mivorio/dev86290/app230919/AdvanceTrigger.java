/*
 * The value passed to Playlist.next, so that it can tell a user's skip from a track ending.
 */
package com.mivorio.dev86290.app230919;

/**
 * Why a playlist moves to its next track: the user asked for it, or the current track ended (then
 * a repeat of one track plays it again).
 */
public enum AdvanceTrigger {
    MANUAL, TRACK_ENDED
}
