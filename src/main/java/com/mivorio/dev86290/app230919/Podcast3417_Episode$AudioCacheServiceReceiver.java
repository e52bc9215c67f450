/*
 * Updates the episode screen from cache-service broadcasts. Each action reads the FROM_URI or FILE
 * extra and compares it with episode.getCurrentFileUrl, so only broadcasts about the file at the
 * screen's current track are acted on; LOADED is matched by cache file name instead. A match
 * changes the status text, the download progress bar and the download, cancel and delete menu
 * entries through the episode's methods. A finished or already cached download whose broadcast has
 * AUTOPLAY set also records the file as PLAYING and starts playback with a PLAY intent.
 */
package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast3417_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Reacts to status changes and cache actions sent from the
     * AudioCacheService.
     */
    public Podcast3417_Episode$AudioCacheServiceReceiver(Podcast3417_Episode episode) {
        super();
        this.episode = episode;
    }

    /**
     * The activity whose views and services every branch below updates; onReceive runs on the main
     * thread for a receiver registered with registerReceiver, so its views can be touched
     * directly.
     */
    final Podcast3417_Episode episode;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.LOADED".equals(action)) {
            // The cache has loaded a new set of entries
            String filename = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FILENAME");

            // This is the same file name onStop passes to saveCache, so only reloads of that cache
            // file refresh the menu entries.
            if (filename != null && filename.equals("Podcast3417_cache.dat")) {
                episode.refreshMenuState();
            }
        } else if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            // Sent when the caching service begins downloading
            String file = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FROM_URI");

            // getCurrentFileUrl returns an empty string when no track is selected, and this
            // non-empty check keeps such broadcasts from ever matching; the same guard repeats in
            // each branch below.
            if (file != null && file.length() > 0) {
                if (file.equals(episode.getCurrentFileUrl())) {
                    episode.refreshMenuState();
                }
            }
        } else if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev86290.app230919.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Sent when the file has been downloaded, or when it already was
            // in the cache. Both cases are handled the same way
            String file = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FROM_URI");

            if (file != null && file.length() > 0) {
                if (file.equals(episode.getCurrentFileUrl())) {
                    // The download is over, so the bar is hidden and refreshMenuState recomputes
                    // the download, cancel and delete entries from the file's new cache state.
                    Podcast3417_Episode.hideDownloadProgress(episode);
                    episode.refreshMenuState();
                    // AUTOPLAY defaults to false, so a broadcast without it only marks the file
                    // DOWNLOADED.
                    boolean autoplay = intent.getBooleanExtra(
                            "com.mivorio.dev86290.app230919.extra.AUTOPLAY", false);

                    if (autoplay) {
                        Intent playIntent = new Intent("com.mivorio.dev86290.app230919.audio.action.PLAY");

                        Podcast3417_Episode.showStatus(episode, CacheStatus.PLAYING);
                        // saveItemStatus also stores the audio service's current position with the
                        // status when an audio service is bound.
                        Podcast3417_Episode.saveItemStatus(episode, file, CacheStatus.PLAYING);

                        playIntent.putExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX",
                                episode.trackIndex);
                        // Player type 2 is the value AudioServiceReceiver requires before applying
                        // a STATE_CHANGED broadcast to this screen, and the same value playItem
                        // sends.
                        playIntent.putExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", 2);
                        // requestPlayback starts the audio service with this intent and binds to
                        // it if the screen is not bound yet.
                        Podcast3417_Episode.requestPlayback(episode, playIntent);
                    } else {
                        Podcast3417_Episode.showStatus(episode, CacheStatus.DOWNLOADED);
                        Podcast3417_Episode.saveItemStatus(episode, file, CacheStatus.DOWNLOADED);
                    }
                }
            }
        } else if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.DELETED".equals(action)) {
            // The current playlist item was deleted from the cache. Show a
            // status message
            String file = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FROM_URI");

            if (file != null && file.length() > 0) {
                if (file.equals(episode.getCurrentFileUrl())) {
                    String statusMessage = context.getString(R.string.status_deleted);
                    episode.setStatusText(statusMessage);

                    if (episode.handler != null) {
                        // Schedules a CacheStatusTask built around this receiver to run 4500 ms
                        // later on the activity's handler, after the deleted text has been shown.
                        episode.handler.postDelayed(new CacheStatusTask(this), 4500L);
                    }

                    statusMessage = context.getString(R.string.downloaded_file_deleted);
                    Toast.makeText(episode, statusMessage, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Sent when a download of an item was cancelled
            String file = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FROM_URI");

            if (file != null && file.length() > 0) {
                if (file.equals(episode.getCurrentFileUrl())) {
                    Podcast3417_Episode.showStatus(episode, CacheStatus.CANCELLED);
                    episode.refreshMenuState();
                }
            }
        } else if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.ERROR".equals(action)) {
            // Sent when an error occurs in the caching service
            String file = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FROM_URI");

            if (file != null && file.length() > 0) {
                if (file.equals(episode.getCurrentFileUrl())) {
                    String errorMessage = intent.getStringExtra(
                            "com.mivorio.dev86290.app230919.extra.ERROR_MESSAGE");

                    if (errorMessage != null && errorMessage.length() > 0) {
                        // A non-empty ERROR_MESSAGE is shown verbatim after an "Error: " prefix; a
                        // missing or empty one falls back to the ERROR status label.
                        episode.setStatusText("Error: " + errorMessage);
                    } else {
                        Podcast3417_Episode.showStatus(episode, CacheStatus.ERROR);
                    }

                    episode.refreshMenuState();
                }
            }
        } else if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Sent when a file's status is changed
            String filename = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FILE");

            if (filename != null && filename.length() > 0) {
                if (filename.equals(episode.getCurrentFileUrl())) {
                    String statusName = intent.getStringExtra(
                            "com.mivorio.dev86290.app230919.extra.STATUS");

                    if (statusName != null) {
                        // valueOf needs the STATUS extra to be the exact name of a CacheStatus
                        // constant; any other string throws IllegalArgumentException out of
                        // onReceive.
                        CacheStatus status = CacheStatus.valueOf(statusName);

                        Podcast3417_Episode.showStatus(episode, status);
                        episode.refreshMenuState();
                    }
                }
            }
        }
    }
}
