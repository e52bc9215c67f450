/*
 * Robolectric tests for AudioService and SoundboardService: each test starts a service by intent,
 * hands it a playlist built from JSON, and drives it with the app's own action intents. A receiver
 * records every state, position, track and error broadcast, and sent collects one extra from all
 * broadcasts of one action as strings, so a test can compare a whole sequence in one assertion.
 * runUntil advances the main looper's clock in 100 ms steps, so timed work such as preparing and
 * position updates can finish while a test waits.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import androidhost.Host;
import androidhost.HostContextImpl;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Action and extra names are one of these prefixes plus a suffix, which is the form the
     * services' intents use.
     */
    static final String AUDIO = "com.mivorio.dev86290.app230919.audio.action.";
    static final String SOUNDBOARD = "com.mivorio.dev86290.app230919.soundboard.action.";
    static final String BROADCAST = "com.mivorio.dev86290.app230919.broadcast.";
    static final String EXTRA = "com.mivorio.dev86290.app230919.extra.";
    static final String ONE = "http://player.example.com/one.mp3";
    static final String TWO = "http://player.example.com/two.mp3";

    final List<Intent> broadcasts = new ArrayList<>();
    Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        final IntentFilter filter = new IntentFilter();
        for (final String action : new String[] { "STATE_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR" }) {
            filter.addAction(BROADCAST + action);
        }
        // An intent matches a filter only if the filter lists every category the intent carries,
        // so this lets broadcasts that carry CATEGORY_DEFAULT through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * Each item string is either a uri alone or a uri, a space and a track type; the uri is also
     * used as the title, and the type defaults to AUDIO. Example: "a.mp3 LIVE" gives uri a.mp3,
     * title a.mp3 and trackType LIVE, and currentIndex always starts at 0.
     */
    static Playlist playlist(final String repeatMode, final String... items) throws Exception {
        final JSONArray tracks = new JSONArray();
        for (final String item : items) {
            final String[] parts = item.split(" ");
            tracks.put(new JSONObject().put("uri", parts[0]).put("title", parts[0])
                    .put("trackType", parts.length > 1 ? parts[1] : "AUDIO"));
        }
        return new Playlist(new JSONObject().put("id", "test").put("repeatMode", repeatMode)
                .put("currentIndex", 0).put("items", tracks), true);
    }

    /** The running service of that type, holding the playlist. */
    <T extends AudioService> T service(final Class<T> type, final String startAction, final Playlist playlist) {
        // The start action creates the service; after Host.idle the instance can be taken from
        // HostContextImpl and given the playlist directly, with no intent.
        app.startService(new Intent(startAction));
        Host.idle();
        final T service = HostContextImpl.service(type);
        service.setPlaylist(playlist);
        return service;
    }

    /** Runs the loopers, the clock going on by 100 ms a round, until the condition holds. */
    static void runUntil(final BooleanSupplier condition) {
        Host.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 10000);
    }

    /**
     * Every PLAY sends PLAYER_TYPE 2. A negative seek means the SEEK_TO extra is left out
     * entirely.
     */
    void play(final int index, final int seek) {
        final Intent intent = new Intent(AUDIO + "PLAY").putExtra(EXTRA + "TRACK_INDEX", index)
                .putExtra(EXTRA + "PLAYER_TYPE", 2);
        if (seek >= 0) {
            intent.putExtra(EXTRA + "SEEK_TO", seek);
        }
        app.startService(intent);
    }

    List<String> sent(final String action, final String extra) {
        final List<String> values = new ArrayList<>();
        for (final Intent intent : broadcasts) {
            if (intent.getAction().equals(BROADCAST + action)) {
                // String.valueOf turns a missing extra into "null", so a broadcast without the
                // extra still appears in the list.
                final Object value = intent.getExtras().get(EXTRA + extra);
                values.add(String.valueOf(value));
            }
        }
        return values;
    }

    @Test
    public void playPlaysTheGivenTrackAndSendsItsPositions() throws Exception {
        final AudioService service = service(AudioService.class, AUDIO + "START", playlist("OFF", ONE, TWO));
        // Playing index 1 must give exactly one TRACK_CHANGED and the two states Preparing and
        // Playing, both tagged with player type 2.
        play(1, -1);
        runUntil(service::isPlaying);
        assertEquals("[Preparing, Playing]", sent("STATE_CHANGED", "STATE").toString());
        assertEquals("[2, 2]", sent("STATE_CHANGED", "PLAYER_TYPE").toString());
        assertEquals("[1]", sent("TRACK_CHANGED", "TRACK_INDEX").toString());
        assertEquals(TWO, service.getCurrentItem().getUri());
        assertTrue(service.isStreaming());
        // 300 ms of looper time must move the position at least that far. The track's duration is
        // 1000 ms, and its address is sent once as FILE in a position broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(service.getPosition() >= 300);
        assertEquals(1000, service.getDuration());
        assertEquals("[" + TWO + "]", sent("POSITION_CHANGED", "FILE").toString());
    }

    @Test
    public void pauseResumesOnPlayAndStopEnds() throws Exception {
        final AudioService service = service(AudioService.class, AUDIO + "START", playlist("OFF", ONE, TWO));
        play(0, -1);
        runUntil(service::isPlaying);
        app.startService(new Intent(AUDIO + "PAUSE"));
        Host.idle();
        assertTrue(service.isPaused());
        // While the player is paused, 200 ms of looper time must leave the position unchanged.
        final int position = service.getPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(position, service.getPosition());
        // PLAY after PAUSE resumes straight into Playing; the final state list shows no second
        // Preparing.
        play(0, -1);
        Host.idle();
        assertTrue(service.isPlaying());
        app.startService(new Intent(AUDIO + "STOP"));
        Host.idle();
        // STOP leaves the player unprepared and stores the Stopped state in the playlist as well.
        assertEquals(PlaybackState.Stopped, service.getPlayerState());
        assertFalse(service.isPrepared());
        assertEquals("[Preparing, Playing, Paused, Playing, Stopped]", sent("STATE_CHANGED", "STATE").toString());
        assertEquals(PlaybackState.Stopped, service.getPlaylist().getPlayerState());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() throws Exception {
        final AudioService service = service(AudioService.class, AUDIO + "START", playlist("ALL_TRACKS", ONE, TWO));
        play(1, -1);
        runUntil(service::isPlaying);
        // With ALL_TRACKS, NEXT from the last track wraps to 0, and PREVIOUS from 0 goes back to
        // 1.
        app.startService(new Intent(AUDIO + "NEXT"));
        runUntil(() -> service.isPlaying() && service.getCurrentIndex() == 0);
        assertEquals(ONE, service.getCurrentItem().getUri());
        app.startService(new Intent(AUDIO + "PREVIOUS"));
        runUntil(() -> service.isPlaying() && service.getCurrentIndex() == 1);
        assertEquals("[1, 0, 1]", sent("TRACK_CHANGED", "TRACK_INDEX").toString());

        // With repeat OFF, NEXT on the last track changes nothing: the index stays 1 and playback
        // goes on.
        service.setRepeatMode(PlayModeKind.OFF);
        app.startService(new Intent(AUDIO + "NEXT"));
        Host.idle();
        assertEquals(1, service.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void seekToStartsThereAndMovesThePlayingTrack() throws Exception {
        final AudioService service = service(AudioService.class, AUDIO + "START", playlist("OFF", ONE, TWO));
        // A SEEK_TO of 600 with PLAY starts playback at 600 or later, and a later seekTo(100)
        // brings the position back below 200.
        play(0, 600);
        runUntil(service::isPlaying);
        assertTrue(service.getPosition() >= 600);
        service.seekTo(100);
        Host.idle();
        assertTrue(service.getPosition() < 200);
    }

    @Test
    public void cachedEpisodePlaysFromItsFile() throws Exception {
        // the server no longer has it: only the downloaded file can play
        final String gone = "http://player.example.com/gone.mp3";
        final AudioService service = service(AudioService.class, AUDIO + "START", playlist("OFF", gone));
        // The test waits for cacheService to be set before it uses the cache service.
        runUntil(() -> service.cacheService != null);
        final AudioCacheService cache = service.cacheService;
        // Gives the item a file name, writes a 100-byte file at that path and marks it downloaded,
        // so the service finds the item cached without any download.
        cache.setFileName(gone, "gone.mp3");
        new File(cache.getPath(gone)).getParentFile().mkdirs();
        Files.write(new File(cache.getPath(gone)).toPath(), new byte[100]);
        cache.setDownloaded(gone, true);
        play(0, -1);
        runUntil(service::isPlaying);
        // Playing from the file must mean not streaming, and the cache must report PLAYING for
        // that item.
        assertTrue(service.isPlayingFromCache());
        assertFalse(service.isStreaming());
        assertEquals(CacheStatus.PLAYING, cache.getStatus(gone));
    }

    @Test
    public void liveStreamIsResolvedAndPlaysOnceOnAir() throws Exception {
        // A LIVE item is resolved before it plays, and the current item's uri is replaced by the
        // final stream address.
        final AudioService service = service(AudioService.class, AUDIO + "START",
                playlist("OFF", "http://player.example.com/listen LIVE"));
        play(0, -1);
        runUntil(service::isPlaying);
        // redirect, then the playlist file, then the stream that it lists
        assertEquals("http://player.example.com/stream", service.getCurrentItem().getUri());
        assertTrue(service.isStreaming());
        assertEquals(PlaybackState.Playing, service.getPlayerState());
    }

    @Test
    public void unreachableItemEndsInError() throws Exception {
        final AudioService service = service(AudioService.class, AUDIO + "START",
                playlist("OFF", "http://player.example.com/missing.mp3"));
        play(0, -1);
        runUntil(() -> !sent("ERROR", "ERROR_MESSAGE").isEmpty());
        // This is the same text that StatefulMediaPlayer.onError passes to the service; the player
        // must then end in Stopped.
        final String message = app.getString(R.string.error_accessing_audio_file);
        assertEquals("[" + message + "]", sent("ERROR", "ERROR_MESSAGE").toString());
        assertEquals(PlaybackState.Stopped, service.getPlayerState());

        // a live stream is tried again, and fails for good after the last try
        service.setPlaylist(playlist("OFF", "http://player.example.com/missing LIVE"));
        play(0, -1);
        runUntil(() -> sent("ERROR", "ERROR_MESSAGE").size() == 2);
        // Before the second error broadcast, the live item has used up all of its tries, so
        // retryCount equals MAX_RESOLVE_RETRIES_CONNECTED.
        assertEquals(AudioService.MAX_RESOLVE_RETRIES_CONNECTED, service.retryCount);
        assertEquals(PlaybackState.Stopped, service.getPlayerState());

        // a failed resolve that finds no item in hand (a playlist with none current came in
        // meanwhile) has nothing to try again
        service.setPlaylist(playlist("OFF"));
        service.preparePlaylist();
        service.retryCount = 0;
        // Called directly with retryCount at 0, so the assertion below sees a single count and no
        // further attempt.
        new UrlResolveCallback(service).onUrlResolved(null, "unspecified");
        assertEquals(1, service.retryCount);
    }

    @Test
    public void soundboardPlaysByItsOwnActions() throws Exception {
        // The STOP that starts the service also sends the leading Stopped state, and the
        // soundboard's broadcasts carry player type 1, not 2.
        final SoundboardService service = service(SoundboardService.class, SOUNDBOARD + "STOP", playlist("OFF", ONE));
        app.startService(new Intent(SOUNDBOARD + "PLAY").putExtra(EXTRA + "TRACK_INDEX", 0));
        runUntil(service::isPlaying);
        app.startService(new Intent(SOUNDBOARD + "PAUSE"));
        Host.idle();
        assertTrue(service.isPaused());
        assertEquals("[Stopped, Preparing, Playing, Paused]", sent("STATE_CHANGED", "STATE").toString());
        assertEquals("1", sent("STATE_CHANGED", "PLAYER_TYPE").get(0));

        // a clip by its address, with no playlist: PLAY after PAUSE goes on with it
        service.setPlaylist(null);
        // The clip address travels as the intent's data, not as an extra.
        app.startService(new Intent(SOUNDBOARD + "URL", Uri.parse(TWO)));
        runUntil(() -> service.isPlaying() && TWO.equals(service.getCurrentItem().getUri()));
        app.startService(new Intent(SOUNDBOARD + "PAUSE"));
        app.startService(new Intent(SOUNDBOARD + "PLAY"));
        Host.idle();
        // The clip adds Preparing and Playing, then Paused, then a final Playing with no Preparing
        // before it, so PLAY resumed the same clip.
        assertEquals("[Stopped, Preparing, Playing, Paused, Preparing, Playing, Paused, Playing]",
                sent("STATE_CHANGED", "STATE").toString());
    }
}
