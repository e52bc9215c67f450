/*
 * Screens bind through LocalBinder, hand over a playlist and send the audio.action.* intents that
 * onStartCommand dispatches. To start an item, playItem clears the old work, sets Preparing and
 * calls playTrack. playTrack picks the cached file or the network address, or for a live stream
 * runs a chain of requests: UrlResolveTask, then startResolvedStream, the optional
 * PlaylistFileTask, finishPlaylistResolve and ShoutcastInfoTask. That chain ends in prepareTrack,
 * and onPrepared then starts playback. Every state change goes through setPlaybackState, which
 * drives the player, the playlist, the cache entry and the STATE_CHANGED broadcast. Delayed calls
 * check for the Preparing state so they do nothing once it has passed.
 */
package com.mivorio.dev86290.app230919;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Plays the playlist that a screen hands it (setPlaylist) through a MediaPlayer, driven by the
 * audio.action.* intents, and broadcasts its state, position, track, now-playing text and errors
 * to the screens. A downloaded episode plays from its cached file (the cache service is bound
 * through AudioServiceConnection); a remote one streams. A live stream has its address resolved,
 * its playlist file read and its stream information checked before and after it is prepared.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, AudioFocusListener {
    /**
     * Timings and retry limits for live streams, each as a connected/disconnected pair. As
     * finishUrlResolve shows, ConnectivityHelper.isConnected picks which of a pair applies: 3
     * tries when connected, 1 when not.
     */
    static final long STREAM_PREPARE_DELAY_CONNECTED = 100L;
    static final long STREAM_PREPARE_DELAY_DISCONNECTED = 2000L;
    static final long RESOLVE_RETRY_DELAY_CONNECTED = 10000L;
    static final long RESOLVE_RETRY_DELAY_DISCONNECTED = 30000L;
    static final long RESOLVE_FAILURE_DELAY_CONNECTED = 5000L;
    static final long RESOLVE_FAILURE_DELAY_DISCONNECTED = 60000L;
    static final int MAX_RESOLVE_RETRIES_CONNECTED = 3;
    static final int MAX_RESOLVE_RETRIES_DISCONNECTED = 1;
    /** How far SKIP moves ahead in the track. */
    static final int SKIP_MILLIS = 30000;

    private static final String ACTION_PLAY = "com.mivorio.dev86290.app230919.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.mivorio.dev86290.app230919.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.mivorio.dev86290.app230919.audio.action.STOP";
    private static final String ACTION_PREVIOUS = "com.mivorio.dev86290.app230919.audio.action.PREVIOUS";
    private static final String ACTION_NEXT = "com.mivorio.dev86290.app230919.audio.action.NEXT";
    private static final String ACTION_REWIND = "com.mivorio.dev86290.app230919.audio.action.REWIND";
    private static final String ACTION_SKIP = "com.mivorio.dev86290.app230919.audio.action.SKIP";

    /** The running players, so that one can stop the others. */
    static final ArrayList<AudioService> players = new ArrayList<AudioService>();

    PlaybackState playbackState = PlaybackState.Stopped;
    StatefulMediaPlayer mediaPlayer;
    /** The item playing; a live stream's has the address that resolving found. */
    AudioItem currentItem;
    /** The item as the playlist gives it, played as it is when a stream's address can't be found. */
    AudioItem fallbackSource;
    int retryCount;
    boolean destroyed;
    final Handler handler = new Handler();
    final ServiceTickTask updateRunnable = new ServiceTickTask(this);
    WifiManager.WifiLock playbackLock;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /**
     * Starts without focus; updateAudioFocus asks for it before each play.
     */
    AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
    AudioFocusHelper focusRequester;

    private AudioServiceConnection cacheConnection;
    private Playlist playlist;
    private boolean active;
    private boolean restartNotification;
    /**
     * True while the current track plays from its downloaded file; set in playTrack and cleared
     * for each new item in playItem.
     */
    private boolean fromCache;
    /** Where to start once prepared, -1 for the start. */
    private int pendingSeek = -1;
    private String nowPlayingText = "";
    private Notification notification;
    /**
     * The three requests of the live-stream chain. At most one of each is held, so releaseRequests
     * can cancel them on stop, reset or a new item.
     */
    private UrlResolveTask urlResolveRequest;
    private PlaylistFileTask playlistRequest;
    private ShoutcastInfoTask streamInfoRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        players.add(this);
        mediaPlayer = new StatefulMediaPlayer(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        focusRequester = new AudioFocusHelper(this, this);
        playbackLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "AudioService");
        // Not reference-counted, so the single release in pause or stop frees the lock however
        // many times it was acquired.
        playbackLock.setReferenceCounted(false);
        cacheConnection = new AudioServiceConnection(this);
        // BIND_AUTO_CREATE starts the cache service if it is not running. cacheService stays null
        // until the connection sets it, and until then playTrack streams and the cache hooks do
        // nothing.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Posted tasks and pending requests are dropped before the player is released, so none of
        // them runs against a released player.
        destroyed = true;
        players.remove(this);
        handler.removeCallbacksAndMessages(null);
        releaseRequests();
        mediaPlayer.release();
        playbackLock.release();
        focusRequester.abandonFocus();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START only binds.
        String action = intent != null ? intent.getAction() : null;
        // Unknown actions and a null intent fall through. START_NOT_STICKY tells the system not to
        // recreate the service on its own after it has been killed.
        if (getPlayAction().equals(action)) {
            startPlayback(intent);
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPreviousAction().equals(action)) {
            previous();
        } else if (getNextAction().equals(action)) {
            next();
        } else if (getRewindAction().equals(action)) {
            rewind();
        } else if (getSkipAction().equals(action)) {
            skip();
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() { return ACTION_PLAY; }
    public String getPauseAction() { return ACTION_PAUSE; }
    public String getStopAction() { return ACTION_STOP; }
    public String getRewindAction() { return ACTION_REWIND; }
    public String getSkipAction() { return ACTION_SKIP; }
    public String getPreviousAction() { return ACTION_PREVIOUS; }
    public String getNextAction() { return ACTION_NEXT; }

    /** The PLAYER_TYPE that the broadcasts carry: 2 for the podcast's playlists. */
    int getPlaybackType() {
        return 2;
    }

    int getNotificationId() {
        return 1;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Makes the playlist's current track the service's, ready to play. */
    public void preparePlaylist() {
        // fallbackSource is set as well, so startPlayback's same-track test matches this item.
        if (playlist != null) {
            currentItem = playlist.getCurrentItem();
            fallbackSource = currentItem;
            playlist.setPlayerState(playbackState);
            updateNowPlaying(getNowPlayingInfo());
        }
    }

    /** Drops the track in hand and any request for it; the service is then stopped. */
    public void reset() {
        // Unlike stop, this saves no position, leaves the Wi-Fi lock and foreground notification
        // as they are, and does not change active.
        handler.removeCallbacksAndMessages(null);
        releaseRequests();
        mediaPlayer.reset();
        retryCount = 0;
        setPlaybackState(PlaybackState.Stopped);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Stops every other player that is not stopped already. */
    public void stopOtherPlayers() {
        // Walks a copy of the shared list; players already stopped, and this one, are skipped.
        for (AudioService player : new ArrayList<AudioService>(players)) {
            if (player != this && player.playbackState != PlaybackState.Stopped) {
                player.stop();
            }
        }
    }

    /** The next start of playback shows its notification anew. */
    public void setRestartNotification(boolean restart) {
        restartNotification = restart;
    }

    public void setRepeatMode(PlayModeKind mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaybackOrder getPlaybackOrder() {
        return playlist != null ? playlist.getPlaybackOrder() : PlaybackOrder.SEQUENTIAL;
    }

    public AudioItem getCurrentItem() {
        return currentItem != null ? currentItem : AudioItem.empty();
    }

    public int getCurrentIndex() {
        return playlist != null ? playlist.getCurrentIndex() : -1;
    }

    public PlaybackState getPlayerState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    /** The track is loaded, so that its position and duration can be read. */
    public boolean isPrepared() {
        // Being allowed to seek is used as the test for "prepared": position and duration are read
        // only then.
        return mediaPlayer.canPerform(MediaAction.SEEK_TO);
    }

    public boolean isStreaming() {
        // Streaming means a remote item that is not playing from its cached file; a stopped
        // service never counts as streaming.
        return playbackState != PlaybackState.Stopped && currentItem != null && currentItem.isRemote() && !fromCache;
    }

    public boolean isPlayingFromCache() {
        return playbackState != PlaybackState.Stopped && fromCache;
    }

    /** Milliseconds into the track, 0 until it is prepared. */
    public int getPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** The track's length in milliseconds, 0 until it is prepared. */
    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    /** Seeks now when the track is prepared, else once it is. */
    public void seekTo(int millis) {
        if (isPrepared()) {
            mediaPlayer.seekTo(millis);
        } else {
            // Kept until onPrepared; only a value above 0 seeks there, so 0 simply starts at the
            // beginning.
            pendingSeek = millis;
        }
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * PLAY: TRACK_INDEX (the playlist's current index if absent, its first track if none is
     * current) and SEEK_TO (milliseconds). The track in hand (with no playlist, the clip that URL
     * gave) goes on, from SEEK_TO if given; another track starts.
     */
    void startPlayback(Intent intent) {
        updateAudioFocus();
        active = true;
        // When TRACK_INDEX is missing, the playlist's current index is used. With no playlist that
        // is -1, and the max turns it into 0.
        int index = Math.max(0, intent.getIntExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX", getCurrentIndex()));
        int seek = intent.getIntExtra("com.mivorio.dev86290.app230919.extra.SEEK_TO", -1);
        // "The same track" means the player is not stopped, and either there is no playlist (a URL
        // clip) or the index is current and its item matches fallbackSource. fallbackSource is
        // used because a live stream's currentItem holds the resolved address.
        if (playbackState != PlaybackState.Stopped && (playlist == null || index == playlist.getCurrentIndex()
                && AudioItem.isSame(playlist.getItem(index), fallbackSource))) {
            if (seek >= 0) {
                seekTo(seek);
            }
            if (playbackState == PlaybackState.Paused) {
                // Resuming from Paused restarts the ticks, and onPlaybackStarted starts the player
                // through setPlaybackState(Playing). When the track is already Playing or
                // Preparing, only the seek applies.
                handler.postDelayed(updateRunnable, 100);
                onPlaybackStarted();
            }
            return;
        }
        // An index outside the playlist, or no playlist when nothing is playing, leaves playback
        // as it is.
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        playIndex(index, seek);
    }

    /** SoundboardService's URL action: plays the address that the intent's data holds. */
    void handleUrl(Intent intent) {
        if (intent.getDataString() != null) {
            updateAudioFocus();
            AudioItemBuilder builder = new AudioItemBuilder();
            // Only the address is set; every other field keeps the builder's defaults, and -1
            // starts from the beginning.
            builder.uri = intent.getDataString();
            playItem(builder.build(), -1);
        }
    }

    private void playIndex(int index, int seek) {
        // TRACK_CHANGED goes out before the track loads, so screens can follow the new index at
        // once.
        playlist.setCurrentIndex(index);
        broadcast(new Intent("com.mivorio.dev86290.app230919.broadcast.TRACK_CHANGED")
                .putExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX", index));
        playItem(playlist.getItem(index), seek);
    }

    /** The item left behind gets what STOP gives it: stopped, its position saved. */
    private void playItem(AudioItem item, int seek) {
        // The old item's posted tasks and stream requests are dropped before currentItem changes,
        // so none of them acts on the new item.
        handler.removeCallbacksAndMessages(null);
        releaseRequests();
        // The old item's position is saved and its cache status set to STOPPED directly, without
        // setPlaybackState, so no Stopped broadcast goes out between the two items.
        if (currentItem != null && playbackState != PlaybackState.Stopped) {
            onStopHook();
            playbackState = PlaybackState.Stopped;
            onStatusChanged(currentItem.getUri());
        }
        currentItem = item;
        fallbackSource = item;
        retryCount = 0;
        fromCache = false;
        pendingSeek = seek;
        updateNowPlaying(getNowPlayingInfo());
        mediaPlayer.reset();
        // Set before playTrack, which returns at once in any other state.
        setPlaybackState(PlaybackState.Preparing);
        playTrack(item.getUri());
    }

    /**
     * Plays the current item from this address: a live stream's address is resolved first; any
     * other item plays from its cached file once it is downloaded. A delayed call does nothing once
     * the item has started or stopped.
     */
    void playTrack(String url) {
        // A PlayTrackTask that fires after the item has started, paused or stopped does nothing.
        if (playbackState != PlaybackState.Preparing) {
            return;
        }
        if (currentItem.getTrackType().isLiveStream()) {
            urlResolveRequest = new UrlResolveTask(new UrlResolveCallback(this));
            urlResolveRequest.execute(url);
        } else {
            // The cache is keyed by the item's address. A cached episode plays from the file path
            // that getPath gives; otherwise the address itself is prepared.
            fromCache = cacheService != null && cacheService.isCached(url);
            prepareTrack(fromCache ? cacheService.getPath(url) : url);
        }
    }

    void playTrackDelayed(String url, long delayMillis) {
        handler.postDelayed(new PlayTrackTask(this, url), delayMillis);
    }

    /** Loads the address (an asset's name for an asset) into the player, which then prepares. */
    void prepareTrack(String url) {
        try {
            mediaPlayer.reset();
            if (currentItem.isAsset()) {
                // An asset name is opened inside the playlist's folder: folder "sounds" and name
                // "a.mp3" open "sounds/a.mp3", while a null or empty folder opens the name as it
                // is.
                String folder = playlist != null ? playlist.getFolder() : "";
                AssetFileDescriptor afd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + url : url);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // The player does not need the descriptor after setDataSource returns, so it is
                // closed here.
                afd.close();
            } else {
                mediaPlayer.setDataSource(url);
            }
            // prepareAsync returns at once and onPrepared carries on. Any failure above (missing
            // asset, bad address, wrong player state) ends in showError, which stops playback and
            // broadcasts the message.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    void prepareTrackDelayed(String url, long delayMillis) {
        handler.postDelayed(new PrepareTrackTask(this, url), delayMillis);
    }

    /** The stream's address is resolved: its playlist file is read first, if it is one. */
    void startResolvedStream() {
        String path = Uri.parse(currentItem.getUri()).getPath();
        // getPath leaves out the query, so "live.pls?id=1" still counts as a playlist file. Any
        // other path goes straight to the stream-information step.
        if (path != null && (path.endsWith(".pls") || path.endsWith(".m3u"))) {
            playlistRequest = new PlaylistFileTask(new PlaylistLoadCallback(this));
            playlistRequest.execute(currentItem.getUri());
        } else {
            finishPlaylistResolve();
        }
    }

    /** The stream's address is final: its information gives the address to prepare. */
    void finishPlaylistResolve() {
        // The playlist-file step is over, so its request is no longer held.
        playlistRequest = null;
        streamInfoRequest = new ShoutcastInfoTask(new StreamResolveCallback(this));
        streamInfoRequest.execute(currentItem.getUri());
    }

    /** After the last failed try the stream ends in an error. */
    void finishUrlResolve() {
        // retryCount is compared with the limit for the current network. Connected, the third
        // failed try gives the error; disconnected, the first.
        if (retryCount >= (ConnectivityHelper.isConnected(this) ? MAX_RESOLVE_RETRIES_CONNECTED : MAX_RESOLVE_RETRIES_DISCONNECTED)) {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    void releaseStreamInfoRequest() {
        streamInfoRequest = null;
    }

    void releaseUrlResolveRequest() {
        urlResolveRequest = null;
    }

    private void releaseRequests() {
        if (urlResolveRequest != null) {
            urlResolveRequest.cancel(true);
        }
        if (playlistRequest != null) {
            playlistRequest.cancel(true);
        }
        if (streamInfoRequest != null) {
            streamInfoRequest.cancel(true);
        }
        urlResolveRequest = null;
        playlistRequest = null;
        streamInfoRequest = null;
    }

    /** A live stream plays once its server says it is on air; anything else at once. */
    @Override
    public void onPrepared(MediaPlayer player) {
        // A pending seek of 0 or -1 just starts at the beginning. It is reset to -1 so a later
        // prepare does not reuse it.
        if (pendingSeek > 0) {
            mediaPlayer.seekTo(pendingSeek);
        }
        pendingSeek = -1;
        if (currentItem.getTrackType().isLiveStream()) {
            // For a live stream, starting is left to this stream-information request's callback.
            streamInfoRequest = new ShoutcastInfoTask(new StreamStatusCallback(this));
            streamInfoRequest.execute(currentItem.getUri());
        } else {
            // The first tick comes after 100 ms; tick then posts itself every second while
            // playing.
            handler.postDelayed(updateRunnable, 100);
            onPlaybackStarted();
        }
    }

    void onPlaybackStarted() {
        setPlaybackState(PlaybackState.Playing);
        // Removing the old foreground notification first makes the new one show anew.
        if (restartNotification) {
            stopForeground(true);
            restartNotification = false;
        }
        showNotification(getTitle());
        startForegroundNotification();
    }

    /** At the end of a track the playlist moves on as its repeat mode says, or playback stops. */
    void onCompletion(MediaPlayer player) {
        AudioItem ended = currentItem;
        // TRACK_ENDED lets a repeat of one track play it again. Otherwise, with no next track,
        // playback stops.
        if (playlist != null && playlist.next(AdvanceTrigger.TRACK_ENDED)) {
            playIndex(playlist.getCurrentIndex(), -1);
        } else {
            stop();
        }
        // Runs after playIndex or stop have saved the end position, and overwrites it with 0, so a
        // finished episode starts from the top next time.
        onProgressChanged(ended.getUri(), 0);
    }

    void pause() {
        if (playbackState == PlaybackState.Playing) {
            onPauseHook();
            handler.removeCallbacks(updateRunnable);
            // The Wi-Fi lock is not held while paused.
            playbackLock.release();
            setPlaybackState(PlaybackState.Paused);
        }
    }

    void stop() {
        if (playbackState != PlaybackState.Stopped) {
            // The position is saved only if something was playing. The rest runs anyway, so a stop
            // during Preparing still cancels pending tasks and requests.
            onStopHook();
        }
        handler.removeCallbacksAndMessages(null);
        releaseRequests();
        playbackLock.release();
        setPlaybackState(PlaybackState.Stopped);
        // Removes the ongoing notification and lets the service leave the foreground.
        stopForeground(true);
        active = false;
    }

    void previous() {
        if (playlist != null && playlist.previous()) {
            playIndex(playlist.getCurrentIndex(), -1);
        }
    }

    void next() {
        if (playlist != null && playlist.next(AdvanceTrigger.MANUAL)) {
            playIndex(playlist.getCurrentIndex(), -1);
        }
    }

    void rewind() {
        seekTo(0);
        onRewindHook();
    }

    void skip() {
        if (isPrepared()) {
            // At 50 s of a 60 s track, skip seeks to 60 s because of the min; at 10 s it goes to
            // 40 s.
            seekTo(Math.min(getPosition() + SKIP_MILLIS, getDuration()));
            onSkipHook();
        }
    }

    /** Sends the position, and again each second while playing. */
    void tick() {
        // The loop reposts only while Playing, so pause and stop end it; both also remove the
        // callback.
        if (currentItem != null) {
            int position = getPosition();
            onProgressChanged(currentItem.getUri(), position);
            broadcast(new Intent("com.mivorio.dev86290.app230919.broadcast.POSITION_CHANGED")
                    .putExtra("com.mivorio.dev86290.app230919.extra.SEEK_POSITION", position)
                    .putExtra("com.mivorio.dev86290.app230919.extra.FILE", currentItem.getUri()));
        }
        if (playbackState == PlaybackState.Playing) {
            handler.postDelayed(updateRunnable, 1000);
        }
    }

    /** Takes the player to the state (it starts, pauses or stops), and tells the screens. */
    void setPlaybackState(PlaybackState state) {
        // Each player call is made only when canPerform allows it; for example, Stopped on a
        // freshly reset player changes only the recorded state. The state is still recorded and
        // announced even when the call is skipped.
        if (state == PlaybackState.Playing && mediaPlayer.canPerform(MediaAction.START)) {
            mediaPlayer.start();
        } else if (state == PlaybackState.Paused && mediaPlayer.canPerform(MediaAction.PAUSE)) {
            mediaPlayer.pause();
        } else if (state == PlaybackState.Stopped && mediaPlayer.canPerform(MediaAction.STOP)) {
            mediaPlayer.stop();
        }
        playbackState = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        // The cache entry follows the new state; onStatusChanged ignores Preparing.
        if (currentItem != null) {
            onStatusChanged(currentItem.getUri());
        }
        notifyItemChanged();
    }

    /** STATE_CHANGED with the state and the current item. */
    void notifyItemChanged() {
        broadcast(new Intent("com.mivorio.dev86290.app230919.broadcast.STATE_CHANGED")
                .putExtra("com.mivorio.dev86290.app230919.extra.STATE", playbackState.name())
                .putExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", getPlaybackType())
                .putExtra("com.mivorio.dev86290.app230919.extra.CURRENT_ITEM", currentItem));
    }

    /** Stops playback and tells the screens why. */
    void showError(String message) {
        stop();
        // reset after stop returns the player to idle, so the next item can load a new source.
        mediaPlayer.reset();
        broadcast(new Intent("com.mivorio.dev86290.app230919.broadcast.ERROR")
                .putExtra("com.mivorio.dev86290.app230919.extra.ERROR_MESSAGE", message));
    }

    void updateNowPlaying(String text) {
        nowPlayingText = text;
        broadcast(new Intent("com.mivorio.dev86290.app230919.broadcast.NOW_PLAYING_TEXT_CHANGED"));
    }

    /** "artist - title" of the current item, its title alone, or the no-track text. */
    String getNowPlayingInfo() {
        if (currentItem == null || currentItem.getTitle().length() == 0) {
            return getString(R.string.no_track);
        }
        // Gives "Artist - Title", or the title alone when the artist is empty.
        return currentItem.getArtist().length() > 0 ? currentItem.getArtist() + " - " + currentItem.getTitle() : currentItem.getTitle();
    }

    String getTitle() {
        return currentItem != null && currentItem.getTitle().length() > 0 ? currentItem.getTitle() : getString(R.string.app_name);
    }

    void showNotification(String text) {
        // Tapping the notification opens the app's launch activity; FLAG_UPDATE_CURRENT reuses one
        // PendingIntent and refreshes its extras.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(intent)
                .setOngoing(true)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(getNotificationId(), notification);
    }

    void startForegroundNotification() {
        startForeground(getNotificationId(), notification);
    }

    void updateAudioFocus() {
        // Asks only when not already Focused. A refused request leaves the state unchanged, and
        // playback goes on anyway.
        if (audioFocusState != AudioFocusState.Focused && focusRequester.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            audioFocusState = AudioFocusState.Focused;
        }
    }

    @Override
    public void onFocusGained() {
        audioFocusState = AudioFocusState.Focused;
        // Restores full volume after ducking; a track paused by a loss of focus is not resumed
        // here.
        mediaPlayer.setVolume(1.0f, 1.0f);
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (canDuck) {
            // A loss of focus that allows ducking lowers the volume to a tenth; any other loss
            // pauses, which also saves the position.
            mediaPlayer.setVolume(0.1f, 0.1f);
        } else {
            pause();
        }
    }

    private void broadcast(Intent intent) {
        // Every broadcast from this service carries CATEGORY_DEFAULT, as the cache loader's and
        // saver's broadcasts do.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    // The hooks keep the cache's entry for the item in step: its status and saved position.

    protected void onStopHook() {
        // Stop and pause save the current position, so an episode resumes where it was left.
        savePosition(getPosition());
    }

    protected void onPauseHook() {
        savePosition(getPosition());
    }

    protected void onRewindHook() {
        // A rewind saves 0 as well as seeking there, so the cache agrees even before the next
        // tick.
        savePosition(0);
    }

    protected void onSkipHook() {
        savePosition(getPosition());
    }

    private void savePosition(int position) {
        if (currentItem != null) {
            onProgressChanged(currentItem.getUri(), position);
        }
    }

    protected void onStatusChanged(String url) {
        // Preparing is never written. Playing from the network gives STREAMING, playing from the
        // file gives PLAYING, Paused gives PAUSED, and anything else gives STOPPED.
        if (cacheService != null && playbackState != PlaybackState.Preparing) {
            cacheService.setStatus(url, playbackState == PlaybackState.Playing ? (isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING)
                    : playbackState == PlaybackState.Paused ? CacheStatus.PAUSED : CacheStatus.STOPPED);
        }
    }

    protected void onProgressChanged(String url, long progress) {
        if (cacheService != null) {
            // The progress arrives in milliseconds and is stored as an int position under the
            // item's address.
            cacheService.setSavedPosition(url, (int) progress);
        }
    }
}
