/*
 * Shows one episode of a playlist, the item at trackIndex, and lets the user play, pause, stop,
 * rewind, stream, download, cancel or delete it. onStart takes the playlist from the launch
 * intent, selects the track, binds the audio and cache services and registers three broadcast
 * receivers. onStop saves the cache, unbinds and unregisters them, so each start and stop pair up.
 * trackIndex is the shared key: status, menu and seek-bar methods look up the current item through
 * it, and the receivers compare broadcast URIs with getCurrentFileUrl. Playback goes through
 * playItem, which sends a PLAY intent to the audio service or asks the cache service to download
 * first.
 */
package com.mivorio.dev86290.app230919;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast3417_Episode extends SherlockActivity {

    /**
     * Options menu items captured in onCreateOptionsMenu; they stay null until the menu exists,
     * which is why each visibility method checks them first.
     */
    private MenuItem gotoCurrentItem;
    /**
     * Comes from the PLAYLIST parcelable of the launch or a new intent; methods that read it treat
     * null as nothing to show.
     */
    Playlist playlist;
    private TextView statusText;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Position of this activity in the activity_classes array, found in onCreate; -1 means not
     * found, and the action bar then shows the app name as its title.
     */
    int activityIndex = -1;
    /**
     * Only when true does onCreateOptionsMenu build a share intent for the shown track; otherwise
     * the share item is removed.
     */
    private boolean shareEnabled = false;

    // Remember which track (index) is currently being shown
    int trackIndex = -1;

    /**
     * Looked up lazily by updateDownloadProgress and hideDownloadProgress, which the downloader
     * and cache receivers call.
     */
    ProgressBar downloadProgress;
    private View buttonsView;

    /**
     * updatePlayPauseButtons swaps these two on the buttons container, while onCreate binds each
     * to its own button.
     */
    private PlayEpisodeClickListener playClickListener = new PlayEpisodeClickListener(this);
    private PauseEpisodeClickListener pauseClickListener = new PauseEpisodeClickListener(this);

    /**
     * Overwritten in onStart from PodcastPreferences; the play button and the context menu's plain
     * play entry use it.
     */
    StreamMode playbackMode = StreamMode.STREAM;
    boolean currentTimeHidden;

    /**
     * Cleared in onStop; getSeekBar, syncSeekBar and resetProgress look it up again, so code that
     * reads the field directly must run after one of them.
     */
    SeekBar seekBar;
    /**
     * Set by setCurrentTime's lookup; stopTicker only cancels the ticker once this is non-null.
     */
    TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView backgroundFrosting;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Set to null in onStop after unbinding, so methods check it before use.
     */
    AudioService audioService;
    boolean audioBound;
    /**
     * Raised before bindService so onStart does not bind again while a bind is pending; onStop
     * clears it together with audioBound.
     */
    private boolean audioBinding;
    AudioCacheService cacheService;
    boolean cacheBound;
    /**
     * Same rule as audioBinding, for the cache service binding.
     */
    private boolean cacheBinding;
    /**
     * Runs the delayed CacheStatusTask the cache receiver posts after a deletion.
     */
    final Handler handler = new Handler();
    /**
     * Posted on the seek bar 1000 ms after syncSeekBar finds the shown track playing.
     */
    Runnable seekBarUpdater = new ProgressUpdateTask(this);
    private ServiceConnection audioConnection = new EpisodeAudioServiceConnection(this);
    private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
    /**
     * Wraps BlinkTask in a PeriodicRunner; startTicker and stopTicker work directly on the
     * runner's scheduled flag, handler, repeater and interval, starting it in the Paused state and
     * stopping it in the others.
     */
    private PeriodicRunner progressTicker = new PeriodicRunner(new BlinkTask(this));
    /**
     * Each receiver is non-null exactly while registered: created and registered in onStart,
     * unregistered and nulled in onStop.
     */
    private Podcast3417_Episode$AudioServiceReceiver audioReceiver;
    private Podcast3417_Episode$FileDownloaderReceiver downloaderReceiver;
    private Podcast3417_Episode$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Lazy getter/initializer for seekbar.
     */
    final SeekBar getSeekBar() {
        // Returns null when the layout has no seekbar view, so callers test the result before
        // touching seekBar.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * Returns the status of the item specified, based on what's in the cache
     * queue, what's downloaded, or the fallback status if not.
     */
    final CacheStatus resolveStatus(String path, CacheStatus fallback) {
        CacheStatus status;

        // Example: while unbound the status is NONE and the fallback wins, so applyPlaybackState's
        // PLAYING is shown; if the cache reports DOWNLOADING for the file, that is shown instead.
        if (cacheService != null) {
            status = cacheService.getStatus(path);
        } else {
            status = CacheStatus.NONE;
        }

        // If the item isn't known to the cache queue, revert to fallback
        if (status == CacheStatus.NONE) {
            status = fallback;
        }

        return status;
    }

    /**
     * Select the specified track from the the current playlist if it's valid,
     * and update the UI with info about it.
     */
    private void selectTrack(final int position) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                // trackIndex changes only when the playlist has an item at position, so an invalid
                // position leaves the previous track on screen.
                trackIndex = position;
                String title = item.getTitle();
                String description = item.getDescription();
                String date = item.getPubDate();
                String dateString;

                if (date != null && date.length() > 0) {
                    // Parse date and show as relative date if possible
                    Date d = DateParser.parse(item.getPubDate());
                    Date now = new Date();

                    if (d != null) {
                        // Relative span at minute resolution with abbreviated units; an
                        // unparseable date falls back to the raw text, and a missing one to an
                        // empty string, which hides the date view below.
                        dateString = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        dateString = item.getPubDate();
                    }
                } else {
                    dateString = "";
                }

                TextView titleView = (TextView) findViewById(R.id.title_text);

                if (titleView != null) {
                    titleView.setText(title);
                }

                TextView trackView = (TextView) findViewById(R.id.track_text);

                if (trackIndex != -1 && playlist != null) {
                    // Shown 1-based: trackIndex 0 in a 12-track playlist passes 1 and 12 to the
                    // x_of_y format.
                    String trackInfo = getString(R.string.x_of_y, trackIndex + 1, playlist.getTrackCount());

                    if (trackView != null) {
                        trackView.setText(trackInfo);
                        trackView.setVisibility(View.VISIBLE);
                    }
                } else if (trackView != null) {
                    trackView.setVisibility(View.GONE);
                }

                TextView dateTextView = (TextView) findViewById(R.id.date_text);

                if (dateString != null && dateString.length() > 0) {
                    if (dateTextView != null) {
                        dateTextView.setText(dateString);
                        dateTextView.setVisibility(View.VISIBLE);
                    }
                } else if (dateTextView != null) {
                    dateTextView.setVisibility(View.GONE);
                }

                TextView descriptionView = (TextView) findViewById(R.id.description_text);

                if (descriptionView != null) {
                    // A null description shows the no_description string, while an empty one is
                    // set as is.
                    if (description != null) {
                        descriptionView.setText(description);
                    } else {
                        descriptionView.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                String artistName = "";

                if (artistName.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(artistName);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Cache status and saved position are applied first; the audio service block below
                // can then overwrite the status text and seek bar for a track that is playing.
                updateStatusFor(item.getUri());
                updateProgressFor(item.getUri());

                // Update time values for item
                if (item.getDurationSeconds() > 0) {
                    // Durations are seconds and the seek bar works in milliseconds: 1800 s gives a
                    // max of 1,800,000. A zero or unknown duration keeps the previous max and
                    // total time text.
                    setTotalTime(FormatUtils.formatSeconds(item.getDurationSeconds()));

                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDurationSeconds() * 1000);
                    }
                }

                // Both menu passes follow the new trackIndex: the goto entry, then the download,
                // cancel and delete entries.
                updateMenuVisibility();
                refreshMenuState();

                // Reset UI state per service
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    // From here on this is the same four-state handling as applyPlaybackState, so
                    // a change to one needs the same change in the other.
                    PlaybackState currentState = audioService.getPlayerState();

                    if (currentState == PlaybackState.Playing) {
                        syncSeekBar();
                        stopTicker();
                        updateStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
                    } else if (currentState == PlaybackState.Paused) {
                        startTicker();
                        updateStatusText(CacheStatus.PAUSED);
                    } else if (currentState == PlaybackState.Stopped) {
                        resetProgress();
                        stopTicker();
                        updateStatusText(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
                    } else if (currentState == PlaybackState.Preparing) {
                        stopTicker();

                        if (playlist != null) {
                            AudioItem ai = playlist.getItem(trackIndex);

                            // Remote items that aren't cached yet need buffering
                            if (ai != null && ai.isRemote()
                                    && (cacheService == null || !cacheService.isCached(ai.getUri()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

                // The analytics category is built from the activity title that activityIndex
                // selects.
                AnalyticsHelper.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")",
                        "Show Track", title);
            }
        }
    }

    /**
     * Starts the audio service with the given intent and binds to it if not
     * bound yet.
     */
    private void startAudioService(Intent intent) {
        // startService delivers the intent whether or not a binding exists; bindService is only
        // requested while unbound, and when already bound the seek bar is resynced right away.
        startService(intent);

        if (!audioBound) {
            audioBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            syncSeekBar();
        }
    }

    private static void addMenuItem(ContextMenu menu, int id, int titleRes) {
        // Skips ids already in the menu, so each of the context ids 11 to 19 appears at most once;
        // onContextItemSelected dispatches on the same ids.
        if (menu.findItem(id) == null) {
            menu.add(ContextMenu.NONE, id, ContextMenu.NONE, titleRes);
        }
    }

    /**
     * These static helpers let the receivers reach private methods such as selectTrack, playItem
     * and startAudioService.
     */
    static void showTrack(Podcast3417_Episode episode, int position) {
        episode.selectTrack(position);
    }

    /**
     * Shows the download progress, hiding the bar once the download is
     * complete.
     */
    static void updateDownloadProgress(Podcast3417_Episode episode, int progress, int max) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }

        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            // Example: 40 of 100 keeps the bar visible; 100 of 100 hides it, as does any progress
            // past max.
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void requestPlayback(Podcast3417_Episode episode, Intent intent) {
        episode.startAudioService(intent);
    }

    /**
     * Updates buttons, seekbar, ticker and status text for a new playback
     * state.
     */
    static void applyPlaybackState(Podcast3417_Episode episode, PlaybackState state) {
        // The pause button shows only in the Playing state; every other state, Preparing included,
        // shows play.
        episode.updatePlayPauseButtons(state == PlaybackState.Playing);

        if (state == PlaybackState.Playing) {
            // Playing resyncs the seek bar from the service and stops the blink ticker; the status
            // text prefers what the cache knows about the file over PLAYING.
            episode.syncSeekBar();
            episode.stopTicker();
            episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            // Paused starts the blink ticker, which startTicker never posts twice.
            episode.startTicker();
            episode.updateStatusText(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            // Stopped resets the bar to 0 and the time to 0:00, then shows the cache status or
            // falls back to STOPPED, which updateStatusText shows as empty text.
            episode.resetProgress();
            episode.stopTicker();
            episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            // Preparing leaves the status text alone unless the item must be fetched over the
            // network.
            episode.stopTicker();

            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);

                // Remote items that aren't cached yet need buffering
                if (item != null && item.isRemote()
                        && (episode.cacheService == null || !episode.cacheService.isCached(item.getUri()))) {
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void showStatus(Podcast3417_Episode episode, CacheStatus status) {
        episode.updateStatusText(status);
    }

    static void startPlayback(Podcast3417_Episode episode, StreamMode mode) {
        episode.playItem(mode);
    }

    /**
     * Stores the status of a file in the cache, along with the current seek
     * position when there is one.
     */
    static void saveItemStatus(Podcast3417_Episode episode, String file, CacheStatus status) {
        // Nothing is stored unless the cache service is bound and a playlist is loaded.
        if (file != null && episode.cacheService != null && episode.playlist != null) {
            // Current seek position, or -1 if no service/mediaplayer
            int position = episode.audioService != null ? episode.audioService.getPosition() : -1;

            if (position != -1) {
                // Example: position 65000 is stored together with the status; with no audio
                // service only the status is written.
                episode.cacheService.setSavedPositionAndStatus(file, position, status);
            } else {
                episode.cacheService.setStatus(file, status);
            }
        }
    }

    /**
     * Hides the download progress bar.
     */
    static void hideDownloadProgress(Podcast3417_Episode activity) {
        if (activity.downloadProgress == null) {
            activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
        }

        if (activity.downloadProgress != null) {
            activity.downloadProgress.setVisibility(View.GONE);
        }
    }

    static void showPlayButton(Podcast3417_Episode episode) {
        episode.updatePlayPauseButtons(false);
    }

    /**
     * Plays the current track: directly if it is local, from the cache if it
     * has been downloaded, or else by streaming or downloading it depending
     * on the given mode.
     */
    private void playItem(StreamMode mode) {
        // Does nothing without a playlist or when trackIndex is not a valid index.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                // The service is handed this playlist and reset before any PLAY intent is sent, so
                // the TRACK_INDEX extra refers to this playlist.
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);

            if (item != null) {
                // Local files and assets go straight to the PLAY intent in the else branch; of the
                // rest, only remote items that are not resources are handled, and any other kind
                // falls through with no action.
                if (!item.isLocalFile() && !item.isAsset()) {
                    if (!item.isResource() && item.isRemote()) {
                        if (cacheService != null) {
                            // cacheService.isCached true: play the cached copy from the seek bar
                            // position.
                            if (cacheService.isCached(item.getUri())) {
                                Intent playIntent = new Intent("com.mivorio.dev86290.app230919.audio.action.PLAY");
                                playIntent.putExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX", trackIndex);
                                // Player type 2 is the value AudioServiceReceiver checks before
                                // applying STATE_CHANGED broadcasts.
                                playIntent.putExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                // SEEK_TO is the seek bar progress in milliseconds, also saved in
                                // the cache for this file.
                                playIntent.putExtra("com.mivorio.dev86290.app230919.extra.SEEK_TO", seekPosition);
                                cacheService.setSavedPosition(item.getUri(), seekPosition);

                                // If the service is already streaming this same file, the status
                                // keeps saying STREAMING rather than PLAYING.
                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
                                        && audioService.isStreaming()) {
                                    updateStatusText(CacheStatus.STREAMING);
                                } else {
                                    updateStatusText(CacheStatus.PLAYING);
                                }

                                startAudioService(playIntent);
                            } else if (mode == StreamMode.STREAM) {
                                Intent playIntent = new Intent("com.mivorio.dev86290.app230919.audio.action.PLAY");
                                playIntent.putExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX", trackIndex);
                                playIntent.putExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev86290.app230919.extra.SEEK_TO", seekPosition);
                                cacheService.setSavedPosition(item.getUri(), seekPosition);

                                if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
                                        && audioService.isPlayingFromCache()) {
                                    updateStatusText(CacheStatus.PLAYING);
                                } else {
                                    updateStatusText(CacheStatus.STREAMING);
                                }

                                startAudioService(playIntent);
                            } else if (isDownloadable(item.getUri())) {
                                String uri = item.getUri();

                                if (uri != null && uri.length() > 0) {
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        // The seek position is stored before the download starts.
                                        cacheService.setSavedPosition(item.getUri(), getSeekPosition());

                                        // Same arguments as the download-and-play context entry,
                                        // which sends AUTOPLAY true when it has to use an intent;
                                        // a false return means the download was not started.
                                        if (!cacheService.download(uri, false, true)) {
                                            Toast.makeText(this, "Error: unable start download.",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // Without external storage nothing is downloaded and only
                                        // a toast is shown.
                                        Toast.makeText(this, "Error: external storage not available (no SD card).",
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Intent playIntent = new Intent("com.mivorio.dev86290.app230919.audio.action.PLAY");
                    playIntent.putExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev86290.app230919.extra.SEEK_TO", seekPosition);

                    // For local items and assets the cache service is optional: the seek position
                    // is only saved when bound, and playback starts either way.
                    if (cacheService != null) {
                        cacheService.setSavedPosition(item.getUri(), seekPosition);
                    }

                    updateStatusText(CacheStatus.PLAYING);
                    startAudioService(playIntent);
                }
            }
        }
    }

    /**
     * Returns "" without a playlist or an item at trackIndex, which isCurrentFile never matches.
     */
    final String getCurrentFileUrl() {
        AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        return item != null ? item.getUri() : "";
    }

    final boolean isCurrentFile(String file) {
        // Null or empty names never match, and neither does anything while getCurrentFileUrl
        // returns an empty string.
        return file != null && file.length() > 0 && file.equals(getCurrentFileUrl());
    }

    private boolean isCurrentTrackPlaying() {
        // True when the service holds the same playlist and its current index is the shown track;
        // it does not check whether audio is playing, so callers also test isPlaying or isPaused.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getCurrentIndex() == trackIndex;
    }

    private boolean isCurrentPlaying() {
        // Like isCurrentTrackPlaying but ignoring which track is current, so stop and rewind act
        // on whatever track of this playlist the service has.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    final void pausePlayback() {
        // If we're playing and this is the current item, handle a pause
        if (audioService != null && playlist != null) {
            // A pause is only sent for the shown track; the PAUSED status is written to the cache
            // before the PAUSE intent goes out.
            if (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex) {
                if (cacheService != null) {
                    cacheService.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
                }

                startService(new Intent("com.mivorio.dev86290.app230919.audio.action.PAUSE"));
            }
        }
    }

    final void setStatusText(String text) {
        // statusText is nulled in onStop, so the view is looked up again on the next call.
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(text);
        }
    }

    private boolean isDownloading(String path) {
        boolean result = false;

        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(path);
            // Unbound gives false; QUEUED counts as downloading, so the cancel context entry also
            // appears for a queued file.
            result = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
        }

        return result;
    }

    /**
     * Checks item status to see if it is completed, currently playing,
     * downloading, or queued for download. Any other status returns true,
     * indicating the item is downloadable.
     */
    private boolean isDownloadable(String path) {
        boolean result = false;

        // Unbound gives false, which keeps the download entries out of both menus; statuses such
        // as NONE, STREAMING or PAUSED count as downloadable.
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(path);
            result = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                    && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
        }

        return result;
    }

    private int getSeekPosition() {
        // Seek bar progress in milliseconds, or 0 when there is no seek bar.
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Shows the last saved playback position of the given file from the
     * cache, if any.
     */
    final void updateProgressFor(String path) {
        if (cacheService != null) {
            int savedPosition = cacheService.getSavedPosition(path);

            // A saved position of 0 or less leaves the seek bar and time label as they are.
            if (savedPosition > 0 && getSeekBar() != null) {
                seekBar.setProgress(savedPosition);
                setCurrentTime(FormatUtils.formatMillis(savedPosition));
            }
        }
    }

    /**
     * Configures the seekbar to show the current playback position from the
     * service if playback is in progress, or else the last saved position from
     * the cache if any.
     */
    final void syncSeekBar() {
        // Always looked up here, unlike the cached lookup in getSeekBar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            boolean isCurrent = ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
                    && audioService.getCurrentIndex() == trackIndex);

            // Live values are used only when the service is prepared and on this playlist at the
            // shown track; both max and position are service milliseconds.
            if (audioService.isPrepared() && isCurrent) {
                seekBar.setMax(audioService.getDuration());

                int currentPosition = audioService.getPosition();

                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(FormatUtils.formatMillis(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                // Update time values
                int durationMillis = audioService.getDuration();

                if (durationMillis > 0) {
                    setTotalTime(FormatUtils.formatMillis(durationMillis));
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // seekBarUpdater is only posted while playing, 1000 ms later; a paused or
                    // merely prepared service leaves the bar still.
                    seekBar.postDelayed(seekBarUpdater, 1000L);
                }
            } else {
                // Otherwise, show the saved position, or just reset to 0
                AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;

                // This branch keeps the max that selectTrack set from the item duration.
                if (cacheService != null && item != null) {
                    int savedPosition = cacheService.getSavedPosition(item.getUri());

                    // If the item hasn't already been played, or finished
                    // playback, the position will be 0
                    if (savedPosition > 0) {
                        seekBar.setProgress(savedPosition);
                        setCurrentTime(FormatUtils.formatMillis(savedPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // Without a cache service or an item the bar goes to 0 but the time label
                    // keeps its old text.
                    seekBar.setProgress(0);
                }
            }

            // A new SeekBarListener is attached on every sync.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            // Pause shows only when the service is playing and on the shown track.
            updatePlayPauseButtons(audioService.isPlaying() && isCurrent);
        }
    }

    /**
     * Resets all progress UI elements after a playback stop.
     */
    final void resetProgress() {
        // Reset position
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        // Reset time indicators
        setCurrentTime("0:00");
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            // Tapping the container pauses while playing and plays otherwise.
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Starts the periodic ticker task if it isn't running yet.
     */
    final void startTicker() {
        if (progressTicker != null) {
            PeriodicRunner ticker = progressTicker;

            // The scheduled flag keeps the task from being posted twice; stopTicker clears it.
            if (!ticker.scheduled) {
                ticker.handler.postDelayed(ticker.repeater, ticker.intervalMs);
                ticker.scheduled = true;
            }
        }
    }

    /**
     * Stops the periodic ticker task. The current time indicator is made
     * visible.
     */
    final void stopTicker() {
        // Does nothing until setCurrentTime has looked up currentTimeText; after cancelling, the
        // time label is forced visible.
        if (progressTicker != null && currentTimeText != null) {
            PeriodicRunner ticker = progressTicker;
            ticker.handler.removeCallbacks(ticker.repeater);
            ticker.scheduled = false;
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    private void setTotalTime(String timeString) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(timeString);
        }
    }

    final void setCurrentTime(String timeString) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(timeString);
        }
    }

    final void updateMenuVisibility() {
        if (gotoCurrentItem != null) {
            boolean gotoCurrentVisible = gotoCurrentItem.isVisible();
            // Goto is offered when the service is on this playlist but the playlist's current
            // index differs from the shown track, e.g. playing index 3 while showing index 5.
            boolean shouldBeVisible = this.audioService != null
                    && this.trackIndex != -1
                    && isCurrentPlaying() && this.playlist != null
                    && this.playlist.getCurrentIndex() != this.trackIndex;

            // invalidateOptionsMenu runs only when the visibility flips.
            if (gotoCurrentVisible != shouldBeVisible) {
                gotoCurrentItem.setVisible(shouldBeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    final void refreshMenuState() {
        // Applies the same visibility rules as onPrepareOptionsMenu, except that cancel here
        // requires DOWNLOADING while onPrepareOptionsMenu also accepts QUEUED; the menu is only
        // invalidated when some visibility changes.
        boolean shouldInvalidate = false;

        if (cacheService != null && playlist != null) {
            String currentFile = getCurrentFileUrl();
            AudioItem item = playlist.getItem(trackIndex);
            // Here, remote means remote and not reported by cacheService.isCached. Download and
            // cancel both require it.
            boolean isRemote = item != null && item.isRemote()
                    && (!cacheService.isCached(currentFile));

            if (downloadItem != null) {
                boolean visibleNow = downloadItem.isVisible();
                // Example: a remote, uncached file with status NONE shows download; once it is
                // QUEUED, download hides.
                boolean shouldBeVisible = isRemote && isDownloadable(currentFile);

                if (visibleNow != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    shouldInvalidate = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean visibleNow = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = isRemote && cacheService != null
                        && cacheService.getStatus(currentFile) == CacheStatus.DOWNLOADING;

                if (visibleNow != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    shouldInvalidate = true;
                }
            }

            if (deleteItem != null) {
                boolean visibleNow = deleteItem.isVisible();
                // Delete needs the opposite cache test to isRemote: a remote item that the cache
                // holds.
                boolean shouldBeVisible = item != null && item.isRemote()
                        && cacheService.isCached(getCurrentFileUrl());

                if (visibleNow != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    shouldInvalidate = true;
                }
            }
        } else {
            // Without a bound cache service or a playlist all three entries are hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                shouldInvalidate = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                shouldInvalidate = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                shouldInvalidate = true;
            }
        }

        if (shouldInvalidate) {
            invalidateOptionsMenu();
        }
    }

    final void updateStatusFor(String path) {
        // Unbound leaves the status text as it is.
        if (cacheService != null) {
            updateStatusText(cacheService.getStatus(path));
        }
    }

    /**
     * Sets the status text using the label of the given status.
     */
    private void updateStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            // Stopped and ready items show no status
            if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
                statusText.setText(status.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast3417);
        AnalyticsHelper.initTracking(this);

        // A long press on the play button, pause button or their container opens the menu built in
        // onCreateContextMenu.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        // activityIndex starts at -1 on every new instance, so the lookup runs on each create.
        if (activityIndex == -1) {
            Resources resources = getResources();
            String[] classNames = resources.getStringArray(R.array.activity_classes);

            // Determine this activity's list order
            int activityIndex = -1;
            String packagePrefix = this.getPackageName() + ".";

            // NOTE: make sure Activity's class name is hardcoded!
            for (int i = 0, len = classNames.length; i < len; i++) {
                // Array entries are class names relative to the package: with package name
                // com.mivorio.dev86290.app230919, the entry "Podcast3417" matches.
                if ("com.mivorio.dev86290.app230919.Podcast3417".equals(packagePrefix + classNames[i])) {
                    // Assigns the local copy, which shadows the field until it is stored after the
                    // loop.
                    activityIndex = i;
                    break;
                }
            }

            this.activityIndex = activityIndex;
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setUpEnabled(actionBar, true);

            // A negative index means this activity was not found in the array, so the app name is
            // used as the title.
            if (activityIndex >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, activityIndex));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View bgFrosting = findViewById(R.id.background_frosting);

        if (bgFrosting != null) {
            bgFrosting.setBackgroundColor(2134061875);
        }

        // Determine what track we were playing, if we've been through here
        // before
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes this key, so the restored index is the one last
            // shown, -1 included.
            trackIndex = savedInstanceState.getInt("Track");

            // When the playlist is still null here, onStart loads it from the intent and reselects
            // this restored index.
            if (playlist != null && trackIndex != -1) {
                selectTrack(trackIndex);
            }
        }

        // If no instance state was provided, get the track info the launcher
        // provided from the bundle
        if (playlist != null && trackIndex == -1) {
            Intent launchIntent = getIntent();

            if (launchIntent != null) {
                int startTrack = launchIntent.getIntExtra("TRACK_INDEX", -1);
                // The playlist from the intent replaces the current one before the track is
                // selected in it.
                playlist = launchIntent.getParcelableExtra("PLAYLIST");
                selectTrack(startTrack);
            }
        }

        SessionTracker.onActivityCreated(this);
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Entries depend on whether the item is remote and uncached, on its cache status and on
        // the audio service state; ids 11 to 19 are handled in onContextItemSelected.
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Without a bound cache service or a playlist only the header is set.
            if (cacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                boolean isRemote = item != null && item.isRemote()
                        && (!cacheService.isCached(getCurrentFileUrl()));

                if (isRemote) {
                    if (isDownloadable(getCurrentFileUrl())) {
                        addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.podcast_context_menu_download);
                    }

                    if (isDownloading(getCurrentFileUrl())) {
                        addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
                    }

                    String path = getCurrentFileUrl();
                    boolean isStreamable = false;

                    if (cacheService != null) {
                        CacheStatus status = cacheService.getStatus(path);
                        // Example: NONE or QUEUED allows a Stream entry; a file already streaming,
                        // downloading, downloaded, playing or paused gets none.
                        isStreamable = status != CacheStatus.STREAMING
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING
                                && status != CacheStatus.PAUSED;
                    } else {
                        isStreamable = false;
                    }

                    if (isStreamable) {
                        addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
                    }

                    // isCurrentTrackPlaying is only true with a bound audio service, so isPlaying
                    // is only reached when audioService is non-null.
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                    }
                } else {
                    // Local or cached items get plain play, pause and stop instead of the download
                    // and stream entries.
                    if (audioService != null) {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                        }

                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                        }

                        if (isCurrentTrackPlaying()
                                && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                        }
                    } else {
                        // With no audio service isCurrentTrackPlaying is false, so the first test
                        // already passes, isPlaying is never reached and Play is always added.
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                        }
                    }
                }

                // Rewind appears once the seek bar progress is past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
                }

                // Delete appears whenever the cache reports the file cached, whichever branch ran
                // above.
                if (cacheService.isCached(getCurrentFileUrl())) {
                    addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    /**
     * Hides/shows menu items based on the track's status (is it remote,
     * downloaded, already playing?).
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                // Goto is shown when the service holds this playlist and the playlist's current
                // index is set and differs from trackIndex.
                boolean isCurrentTrackSet = playlist.isSamePlaylist(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                boolean canShowGotoCurrentItem = isCurrentTrackSet && current != -1
                        && current != this.trackIndex;
                gotoCurrentItem.setVisible(canShowGotoCurrentItem);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }

        if (cacheService != null && playlist != null) {
            String currentFile = getCurrentFileUrl();
            AudioItem item = playlist.getItem(trackIndex);
            boolean isRemote = item != null && item.isRemote()
                    && (!cacheService.isCached(currentFile));

            if (downloadItem != null) {
                downloadItem.setVisible(isRemote && isDownloadable(currentFile));
            }

            if (cancelDownloadItem != null) {
                // isDownloading accepts QUEUED as well as DOWNLOADING.
                cancelDownloadItem.setVisible(isRemote && isDownloading(currentFile));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentFileUrl()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }

            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // Keeping these references lets refreshMenuState and updateMenuVisibility change the items
        // later without rebuilding the menu.
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                // The share provider keeps its history in this named file.
                provider.setShareHistoryFileName("share_history.xml");

                String shareWith = "";
                String sharePrefix = getString(R.string.listening_to);
                String title = getTitle().toString();
                Date date = null;
                AudioItem track = null;

                if (playlist != null) {
                    track = playlist.getItem(trackIndex);
                }

                if (track != null) {
                    shareWith = sharePrefix + " " + track.getTitle();
                    String album = track.getAlbum();
                    String band = track.getArtist();
                    String dateString = track.getPubDate();
                    boolean albumAvailable = album != null && album.length() > 0;
                    boolean artistAvailable = band != null && band.length() > 0;
                    boolean dateAvailable = dateString != null && dateString.length() > 0;
                    String bracketed = "";

                    // Format: <track item> (album, artist, date)
                    if (albumAvailable || artistAvailable || dateAvailable) {
                        // Example: album A, artist B and a parseable date give prefix, title and "
                        // (A, B, date)", followed by a space and the item URI.
                        bracketed = shareWith + " (";

                        if (albumAvailable) {
                            bracketed += album;

                            if (artistAvailable) {
                                bracketed += ", " + band;
                            }

                            if (dateAvailable) {
                                date = DateParser.parse(dateString);
                                if (date != null) {
                                    bracketed += ", "
                                            + DateUtils.formatDateTime(this, date.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else if (artistAvailable) {
                            bracketed += band;

                            if (dateAvailable) {
                                date = DateParser.parse(dateString);
                                if (date != null) {
                                    bracketed += ", "
                                            + DateUtils.formatDateTime(this, date.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                        } else if (dateAvailable) {
                            date = DateParser.parse(dateString);
                            if (date != null) {
                                bracketed += DateUtils.formatDateTime(this, date.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }

                        bracketed += ")";
                        shareWith = bracketed;
                    }

                    // The URI is appended after a space with or without the bracketed part.
                    shareWith += " ";

                    // Share whatever URI this item is linking to
                    shareWith += track.getUri();
                } else if (playlist == null) {
                    // With no playlist the activity title follows the prefix instead.
                    shareWith = sharePrefix + " " + title;
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareWith);
                provider.setShareIntent(sendIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Common items from ActionBarHelper are added after this screen's own items.
        ActionBarHelper.addCommonItems(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case below reports the item as handled; only the default asks ActionBarHelper and
        // then the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    // Jumps to the playlist's current index, -1 meaning none; selectTrack leaves
                    // the screen unchanged if that index has no item.
                    int currentTrack = playlist.getCurrentIndex();

                    if (currentTrack != -1) {
                        selectTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.download:
                // Bound: the cache service downloads without autoplay. Unbound: the same request
                // goes out as a DOWNLOAD intent with AUTOPLAY false.
                if (cacheService != null) {
                    cacheService.download(getCurrentFileUrl(), false, false);
                } else {
                    Intent request = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.DOWNLOAD");
                    request.putExtra(
                            "com.mivorio.dev86290.app230919.extra.FROM_URI",
                            getCurrentFileUrl());
                    request.putExtra(
                            "com.mivorio.dev86290.app230919.extra.AUTOPLAY", false);
                    startService(request);
                }
                break;

            case R.id.cancel_download:
                // Cancel needs a bound cache service; unbound it does nothing.
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }
                break;

            case R.id.stop:
                // Stop is sent whenever the service is on this playlist, even if it is playing
                // another track than the shown one.
                if (isCurrentPlaying()) {
                    // If we're playing/preparing, just stop the current item's
                    // playback
                    startService(new Intent("com.mivorio.dev86290.app230919.audio.action.STOP"));
                }

                break;

            case R.id.rewind:
                // Seeks the service to 0 and clears the saved position of the playlist's current
                // item, which can differ from the shown track; the seek bar is only reset when the
                // shown track is the one playing.
                if (isCurrentPlaying()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem ai = playlist.getCurrentItem();

                        if (ai != null) {
                            cacheService.setSavedPosition(ai.getUri(), 0);
                        }
                    }

                    // If they were playing and now it's reset, set seekbar to 0
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                break;

            case R.id.delete:
                if (cacheService != null) {
                    // Bound: the cache service deletes directly; unbound: a DELETE intent is sent.
                    // A DELETED broadcast for this file is what updates the status text.
                    cacheService.deleteItem(getCurrentFileUrl());
                } else {
                    Intent request = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.DELETE");
                    request.putExtra(
                            "com.mivorio.dev86290.app230919.extra.FROM_URI",
                            getCurrentFileUrl());
                    startService(request);
                }

                break;

            default:
                result = ActionBarHelper.handleMenuItem(this, item)
                        || super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case 11:
                // Download and play requests autoplay, with AUTOPLAY true on the intent path; the
                // cache receiver starts playback when a DOWNLOADED or ALREADY_IN_CACHE broadcast
                // for this file carries AUTOPLAY.
                if (cacheService != null) {
                    cacheService.download(getCurrentFileUrl(), false, true);
                } else {
                    Intent request = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.DOWNLOAD");
                    request.putExtra(
                            "com.mivorio.dev86290.app230919.extra.FROM_URI",
                            getCurrentFileUrl());
                    request.putExtra(
                            "com.mivorio.dev86290.app230919.extra.AUTOPLAY", true);
                    startService(request);
                }

                /* Analytics */
                AnalyticsHelper.trackEvent("Podcast Episode", "Play",
                        "Podcast3417");
                break;

            case 12:
                if (cacheService != null) {
                    cacheService.download(getCurrentFileUrl(), false, false);
                } else {
                    Intent request = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.DOWNLOAD");
                    request.putExtra(
                            "com.mivorio.dev86290.app230919.extra.FROM_URI",
                            getCurrentFileUrl());
                    request.putExtra(
                            "com.mivorio.dev86290.app230919.extra.AUTOPLAY", false);
                    startService(request);
                }

                break;

            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentFileUrl());
                }

                break;

            case 14:
                // Stream ignores the preferred mode, so an uncached remote item is streamed rather
                // than downloaded.
                playItem(StreamMode.STREAM);

                /* Analytics */
                AnalyticsHelper.trackEvent("Podcast Episode", "Play",
                        "Podcast3417");
                break;

            case 15:
                // Plain play uses playbackMode, read again from preferences on each onStart, so a
                // change made in the preferences screen applies after returning.
                playItem(playbackMode);

                /* Analytics */
                AnalyticsHelper.trackEvent("Podcast Episode", "Play",
                        "Podcast3417");
                break;

            case 16:
                // Pause only applies to the shown track; pausePlayback repeats the same check.
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }

                break;

            case 17:
                if (isCurrentPlaying()) {
                    startService(new Intent("com.mivorio.dev86290.app230919.audio.action.STOP"));
                }

                break;

            case 18:
                // Same rewind steps as the options menu entry.
                if (isCurrentPlaying()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem ai = playlist.getCurrentItem();

                        if (ai != null) {
                            cacheService.setSavedPosition(ai.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                break;

            case 19:
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentFileUrl());
                } else {
                    Intent request = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.DELETE");
                    request.putExtra(
                            "com.mivorio.dev86290.app230919.extra.FROM_URI",
                            getCurrentFileUrl());
                    startService(request);
                }

                break;

            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 0 is the about dialog; its analytics notice is refreshed each time it is
        // prepared.
        if (id == 0) {
            AboutDialogHelper.updateAnalyticsNotice(dialog);
        }
    }

    @Override
    public void onBackPressed() {
        SessionTracker.onActivityBackPressed(this);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes later getIntent calls, such as the ones in onStart, see the new
            // intent.
            setIntent(intent);

            // Try to change track or playlist if provided
            Playlist pl = intent.getParcelableExtra("PLAYLIST");

            // A missing playlist keeps the current one, so TRACK_INDEX then indexes the old
            // playlist.
            if (pl != null) {
                playlist = pl;
            }

            int startTrack = intent.getIntExtra("TRACK_INDEX", -1);

            // -1 or a missing TRACK_INDEX keeps the current track.
            if (startTrack != -1) {
                selectTrack(startTrack);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        /* Analytics */
        SessionTracker.flushSession();
        SessionTracker.onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Analytics */
        SessionTracker.onActivityResumed(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Remember which track (index) is currently being shown
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (backgroundFrosting != null) {
            backgroundFrosting.setImageDrawable(null);
            backgroundFrosting.setBackgroundDrawable(null);
            backgroundFrosting = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        /* Analytics */
        SessionTracker.onActivityStarted();

        // The playlist is only read from the intent when none is loaded, so one set by onNewIntent
        // is kept.
        if (playlist == null) {
            playlist = getIntent().getParcelableExtra("PLAYLIST");
        }

        // Make sure selected track is showing properly
        if (playlist != null) {
            // A trackIndex restored in onCreate takes precedence over the intent's TRACK_INDEX.
            if (trackIndex != -1) {
                selectTrack(trackIndex);
            } else {
                Intent launchIntent = getIntent();

                if (launchIntent != null) {
                    int startTrack = launchIntent.getIntExtra("TRACK_INDEX", -1);

                    if (startTrack != -1) {
                        selectTrack(startTrack);
                    }
                }
            }
        }

        // Get preferred playback mode
        playbackMode = PodcastPreferences.getStreamMode(this);

        // Start/bind the audio service
        if (!audioBound && !audioBinding) {
            // Binding is requested only when neither bound nor pending; audioBinding is raised
            // first so a second start before the connection arrives does not bind twice.
            audioBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev86290.app230919.audio.action.START");
            // The same player type 2 that the PLAY intents carry.
            startIntent.putExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            Intent startIntent = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.START");
            bindService(startIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Start listening for audio service broadcasts
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev86290.app230919.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev86290.app230919.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev86290.app230919.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev86290.app230919.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev86290.app230919.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast3417_Episode$AudioServiceReceiver(this);

            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new Podcast3417_Episode$FileDownloaderReceiver(this);

            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app230919.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast3417_Episode$AudioCacheServiceReceiver(this);

            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // syncSeekBar needs a bound audio service, so here it only acts if audioService is already
        // set.
        syncSeekBar();

        /* Analytics */
        AnalyticsHelper.startActivityTracking(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the podcast cache when leaving the activity
        if (cacheService != null) {
            // Saved under the same file name the cache receiver's LOADED handler looks for; when
            // unbound the save is requested by intent instead.
            cacheService.saveCache("Podcast3417_cache.dat");
        } else {
            Intent saveCacheIntent = new Intent("com.mivorio.dev86290.app230919.AudioCache.action.SAVE_CACHE");
            saveCacheIntent.putExtra(
                    "com.mivorio.dev86290.app230919.extra.FILENAME",
                    "Podcast3417_cache.dat");
            startService(saveCacheIntent);
        }

        // Flags and references are cleared after unbinding so the next onStart binds afresh.
        if (audioBound) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }

        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }

        // Purge broadcast receivers when leaving the activity
        if (audioReceiver != null) {
            // Receivers are nulled after unregistering so onStart creates and registers new ones.
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The blinking stops with the screen; the player's state starts it again on the next start.
        stopTicker();

        // Nulling these views makes the lazy lookups find them again on their next use.
        seekBar = null;
        statusText = null;

        /* Analytics */
        SessionTracker.onActivityStopped();
        AnalyticsHelper.stopActivityTracking(this);
    }
}
