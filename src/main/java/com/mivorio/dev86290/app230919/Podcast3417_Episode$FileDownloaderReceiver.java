/*
 * Reflects the file downloader's progress, cancel and error broadcasts on the episode screen,
 * ignoring any about a file other than the one at the current track. Progress broadcasts write a
 * "Downloading ..." status line and, when the total size is known, drive the download progress
 * bar. Cancel and error hide the bar, and every handled broadcast ends by refreshing the menu
 * entries.
 */
package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Provides handlers for download progress messages and download state changes.
 * 
 * @see android.content.BroadcastReceiver
 */
public class Podcast3417_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    public Podcast3417_Episode$FileDownloaderReceiver(Podcast3417_Episode episode) {
        super();
        this.episode = episode;
    }

    final Podcast3417_Episode episode;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev86290.app230919.FileDownloader.broadcast.PROGRESS".equals(action)) {
            // The downloader has published download progress info
            String url = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FROM_URI");

            if (url != null && url.length() > 0) {
                if (url.equals(episode.getCurrentFileUrl())) {
                    long progress = intent.getLongExtra(
                            "com.mivorio.dev86290.app230919.extra.PROGRESS_BYTES", 0L);
                    long max = intent.getLongExtra(
                            "com.mivorio.dev86290.app230919.extra.TOTAL_BYTES", 0L);

                    // A positive TOTAL_BYTES lets the message show progress against the total
                    // using the size format resource; with TOTAL_BYTES missing or 0, only the
                    // bytes so far are formatted and the progress bar is left as it was.
                    if (max > 0L) {
                        String progressPattern = episode.getString(R.string.progress_size_format_string);
                        String progressMessage = FormatUtils.formatProgress(progress,
                                max, progressPattern);
                        episode.setStatusText("Downloading " + progressMessage);
                        // toProgressValue turns both byte counts into the int values the
                        // ProgressBar takes; updateDownloadProgress hides the bar once progress
                        // reaches max, e.g. 4194304 of 4194304 bytes.
                        Podcast3417_Episode.updateDownloadProgress(episode,
                                FormatUtils.toProgressValue(progress), FormatUtils.toProgressValue(max));
                    } else {
                        String progressPattern = "%.1f %s";
                        String progressMessage = FormatUtils.formatSize(progress,
                                progressPattern);
                        episode.setStatusText("Downloading " + progressMessage);
                    }

                    // Menu visibility depends on the file's cache status, so it is recomputed on
                    // each progress broadcast; refreshMenuState only invalidates the menu when a
                    // visibility actually changes.
                    episode.refreshMenuState();
                }
            }
        } else if ("com.mivorio.dev86290.app230919.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // The current download was cancelled
            String file = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FROM_URI");

            if (file != null && file.length() > 0) {
                if (file.equals(episode.getCurrentFileUrl())) {
                    Podcast3417_Episode.showStatus(episode, CacheStatus.CANCELLED);
                    Podcast3417_Episode.hideDownloadProgress(episode);
                    episode.refreshMenuState();
                }
            }
        } else if ("com.mivorio.dev86290.app230919.FileDownloader.broadcast.ERROR".equals(action)) {
            // An error occurred downloading the current item file
            String file = intent.getStringExtra(
                    "com.mivorio.dev86290.app230919.extra.FROM_URI");

            if (file != null && file.length() > 0) {
                if (file.equals(episode.getCurrentFileUrl())) {
                    String errorMessage = intent.getStringExtra(
                            "com.mivorio.dev86290.app230919.extra.ERROR_MESSAGE");

                    if (errorMessage != null && errorMessage.length() > 0) {
                        // As in the cache receiver, a non-empty ERROR_MESSAGE is shown after an
                        // "Error: " prefix; otherwise the ERROR status label is shown.
                        episode.setStatusText("Error: " + errorMessage);
                    } else {
                        Podcast3417_Episode.showStatus(episode, CacheStatus.ERROR);
                    }

                    Podcast3417_Episode.hideDownloadProgress(episode);
                    episode.refreshMenuState();
                }
            }
        }
    }
}
