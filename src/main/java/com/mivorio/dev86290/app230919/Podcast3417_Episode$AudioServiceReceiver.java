/*
 * Keeps the episode screen in step with the audio service's broadcasts. State changes set the
 * play/pause buttons, seek bar, blink ticker and status text, but only when the broadcast concerns
 * the track this screen shows; otherwise the screen is reset to a stopped look. Position updates
 * move the seek bar and are saved per file in the cache service, and track changes select the new
 * track.
 */
package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles state, position and track change events from the audio service to
 * keep the displayed track up to date.
 * 
 * @see android.content.BroadcastReceiver
 */
public class Podcast3417_Episode$AudioServiceReceiver extends BroadcastReceiver {

    public Podcast3417_Episode$AudioServiceReceiver(Podcast3417_Episode episode) {
        super();
        this.episode = episode;
    }

    final Podcast3417_Episode episode;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app230919.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra(
                    "com.mivorio.dev86290.app230919.extra.CURRENT_ITEM");

            // All five conditions must hold: player type 2, a loaded playlist, an attached item,
            // the playlist's current index equal to the shown track, and that item matching the
            // playlist's current item; otherwise the shown track is not the one playing.
            if (playerType == 2
                    && episode.playlist != null
                    && item != null
                    && episode.playlist.getCurrentIndex() == episode.trackIndex
                    && item.isSameItem(episode.playlist.getCurrentItem())) {
                // valueOf requires the STATE extra to name a PlaybackState constant exactly.
                Podcast3417_Episode.applyPlaybackState(episode, PlaybackState.valueOf(state));

                if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    episode.updateMenuVisibility();
                }
            } else {
                episode.resetProgress();
                Podcast3417_Episode.showPlayButton(episode);
                episode.stopTicker();
            }
        } else if ("com.mivorio.dev86290.app230919.broadcast.POSITION_CHANGED".equals(action)) {
            // Update seekbar in response to playback position change broadcast
            String playedFile = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILE");

            if (episode.isCurrentFile(playedFile)) {
                int playPosition = intent.getIntExtra("com.mivorio.dev86290.app230919.extra.SEEK_POSITION", 0);

                if (episode.getSeekBar() != null) {
                    // Positions are milliseconds, matching the max selectTrack sets from duration
                    // seconds times 1000; a SEEK_POSITION of 90000 moves the bar to 90000 and the
                    // label to formatMillis(90000).
                    episode.seekBar.setProgress(playPosition);
                    episode.setCurrentTime(FormatUtils.formatMillis(playPosition));
                }

                // Save the position in the cache
                if (episode.cacheService != null) {
                    // Saving here lets updateProgressFor and syncSeekBar restore this position
                    // when the track is shown again.
                    episode.cacheService.setSavedPosition(playedFile, playPosition);
                }
            }
        } else if ("com.mivorio.dev86290.app230919.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Ignored for purposes of this activity
        } else if ("com.mivorio.dev86290.app230919.broadcast.TRACK_CHANGED".equals(action)) {
            // Update display if track changes
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX",
                    -1);

            // A missing TRACK_INDEX extra reads as -1; selectTrack changes nothing unless the
            // playlist has an item at the new index.
            if (newTrackIndex != episode.trackIndex) {
                Podcast3417_Episode.showTrack(episode, newTrackIndex);
            }
        } else if ("com.mivorio.dev86290.app230919.broadcast.ERROR".equals(action)) {
            // The error status is only shown while the audio service is bound.
            if (episode.audioService != null) {
                Podcast3417_Episode.showStatus(episode, CacheStatus.ERROR);
            }
        }
    }
}
