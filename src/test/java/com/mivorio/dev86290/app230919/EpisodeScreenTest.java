/*
 * Drives the podcast episode screen under Robolectric against the app's cache and audio services,
 * with Host.start() run before each test. Each test opens the screen with a built playlist and
 * index, acts through clicks, menu handlers or broadcasts, then checks the views and the services'
 * state. Work is spread over the main looper and the app's worker threads. Most helpers therefore
 * let Host run until a condition holds, while mainUntil idles only the main looper so a download
 * can be seen while it is still running. cache() and player() reach the running services, so a
 * test can set state such as a saved position before opening the screen and read it back
 * afterwards.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidhost.Host;
import androidhost.HostContextImpl;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.actionbarsherlock.view.Menu;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The episode screen, opened as the list opens it: the playlist and the tapped index. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    /**
     * Ends in a dot so the action, extra and broadcast names below are built by appending a
     * suffix.
     */
    static final String PACKAGE = "com.mivorio.dev86290.app230919.";
    static final String SITE = "http://podcast.example.com/podcast3417/";
    static final String ONE = SITE + "episode1.mp3";
    static final String TWO = SITE + "episode2.mp3";
    static final String CACHE_FILE = "Podcast3417_cache.dat";

    Application app;
    /**
     * Kept so tests can drive the screen's lifecycle again after open(), as the preference and
     * blinking tests do.
     */
    ActivityController<Podcast3417_Episode> controller;
    Podcast3417_Episode screen;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // The list screen has loaded the podcast's cache before an episode is tapped.
        app.startService(new Intent(PACKAGE + "AudioCache.action.LOAD_CACHE")
                .putExtra(PACKAGE + "extra.FILENAME", CACHE_FILE));
        // Waits, with a limit of 10000, until the cache service reports this file loaded, so
        // positions and downloads a test sets up land in a cache that has already been read.
        Host.runUntil(() -> CACHE_FILE.equals(cache().loadedFile), 10000);
    }

    static AudioCacheService cache() {
        return HostContextImpl.service(AudioCacheService.class);
    }

    /**
     * May give null while the audio service has not been started, which is why one test checks for
     * null before asking whether it plays.
     */
    static AudioService player() {
        return HostContextImpl.service(AudioService.class);
    }

    /** Three episodes dated three hours ago, the first of them played last, as the playlist manager saves them. */
    static Playlist playlist() throws Exception {
        // RFC 822 style with an English locale, matching the feed date form; three hours back
        // makes the screen show the date as relative text containing ago.
        final String date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)
                .format(new Date(System.currentTimeMillis() - 3 * 3600 * 1000L));
        final JSONArray items = new JSONArray();
        for (final String uri : new String[] {ONE, TWO, SITE + "episode3.mp3"}) {
            // Duration 2 counts seconds: it shows as 0:02 and gives the seek bar a max of 2000, so
            // the bar counts milliseconds.
            items.put(new JSONObject().put("uri", uri).put("title", "Title of " + uri).put("duration", 2)
                    .put("description", "About " + uri).put("date", date));
        }
        return new Playlist(new JSONObject().put("id", "Podcast3417").put("items", items), true);
    }

    /** Opens the second episode, TWO, as the list's tap does. */
    void open(final Playlist playlist) {
        // Index 1 is zero-based, so the screen shows the second item, TWO, as 2 of 3.
        final Intent intent = new Intent(app, Podcast3417_Episode.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("TRACK_INDEX", 1).putExtra("PLAYLIST", playlist);
        // setup() takes the activity through create, start and resume; Host.idle then lets the
        // cache binding go through, as cacheBound in the index test shows.
        controller = Robolectric.buildActivity(Podcast3417_Episode.class, intent).setup();
        screen = controller.get();
        Host.idle();
    }

    void open() throws Exception {
        open(playlist());
    }

    /** Runs the loopers, the clock going on by 50 ms a round, until the condition holds. */
    static void runUntil(final BooleanSupplier condition) {
        Host.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, 10000);
    }

    /** Runs the main looper only, while the app's worker threads go on by themselves. */
    static void mainUntil(final BooleanSupplier condition) throws InterruptedException {
        // A wall-clock limit of ten seconds; the assertion fails the test once it has passed.
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            // Only the main looper is idled and Host is left alone, so a slow download is still
            // running when the test looks at the progress bar; the sleep gives the worker threads
            // time to post updates.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    String text(final int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void option(final int id) {
        // The ActionBarSherlock wrapper gives the screen's handler the menu item type it takes,
        // around a Robolectric item that carries only the id.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
        Host.idle();
    }

    /** The ids that the play button's context menu offers. */
    List<Integer> contextMenu() {
        // menuInfo is null; the ids are collected in the order the screen added them and compared
        // as a string.
        final ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.findViewById(R.id.play), null);
        final List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    void contextItem(final int id) {
        // Takes the platform item directly, unlike option(), as the context handler is called with
        // an Android MenuItem.
        screen.onContextItemSelected(new RoboMenuItem(id));
        Host.idle();
    }

    void playStreaming() {
        screen.findViewById(R.id.play).performClick();
        runUntil(() -> player().isPlaying());
    }

    @Test
    public void showsTheTappedEpisodeWithItsSavedPosition() throws Exception {
        // Set before opening so the screen reads it on start: 1500 ms shows as 0:01, because the
        // seconds are cut down rather than rounded up.
        cache().setSavedPosition(TWO, 1500);
        open();
        assertEquals("Title of " + TWO, text(R.id.title_text));
        assertEquals("2 of 3", text(R.id.track_text));
        assertTrue(text(R.id.date_text), text(R.id.date_text).contains("ago"));
        assertEquals("About " + TWO, text(R.id.description_text));
        assertEquals(1500, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        assertEquals("0:01", text(R.id.time_current));
        assertEquals("0:02", text(R.id.time_total));
    }

    @Test
    public void anIndexWithNoTrackShowsNothingToDownloadOrDelete() throws Exception {
        // Index 7 is past the three items; the screen must still open and bind the cache, with
        // neither download nor delete offered.
        controller = Robolectric.buildActivity(Podcast3417_Episode.class, new Intent(app, Podcast3417_Episode.class)
                .putExtra("TRACK_INDEX", 7).putExtra("PLAYLIST", playlist())).setup();
        screen = controller.get();
        Host.idle();
        assertTrue(screen.cacheBound);
        // The options menu is built and prepared by hand, as the screen would on showing it, so
        // visibility reflects onPrepareOptionsMenu.
        final Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.download).isVisible() || menu.findItem(R.id.delete).isVisible());
    }

    @Test
    public void playAfterTheDownloadPlaysTheCachedFile() throws Exception {
        open();
        option(R.id.download);
        runUntil(() -> "Downloaded".equals(text(R.id.status_text)));
        screen.findViewById(R.id.play).performClick();
        runUntil(() -> player().isPlaying());
        // After a download, play uses the cached file and the status reads Playing rather than
        // Streaming.
        assertTrue(player().isPlayingFromCache());
        assertEquals("Playing", text(R.id.status_text));
    }

    @Test
    public void playDownloadsFirstOnceThePreferenceSaysSoThenPlaysTheCachedFile() throws Exception {
        open();
        // The preference changes after the screen has opened, so the lifecycle round trip below is
        // what makes the screen pick it up.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(PodcastPreferences.KEY_STREAM_MODE, StreamMode.DOWNLOAD.name()).commit();
        controller.pause().stop().restart().start().resume();
        Host.idle();
        screen.findViewById(R.id.play).performClick();
        // The null check covers the time before the audio service is running, which here only
        // follows the download.
        runUntil(() -> player() != null && player().isPlaying());
        // Play has downloaded TWO first, so the file is cached and is played from the cache.
        assertTrue(cache().isCached(TWO));
        assertTrue(player().isPlayingFromCache());
        assertEquals(TWO, player().getCurrentItem().getUri());
    }

    @Test
    public void playStreamsTheEpisodeAndTheSeekBarFollowsAndSeeks() throws Exception {
        open();
        playStreaming();
        assertEquals(TWO, player().getCurrentItem().getUri());
        assertTrue(player().isStreaming());
        assertEquals("Streaming", text(R.id.status_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        final SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // 1100 ms of clock lets the seek bar follow playback past the 1000 ms mark; its max of
        // 2000 follows the duration of 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(2000, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 1000);
        // fromUser true marks the change as the user's, so the screen seeks the player to 200 ms
        // and saves 200 as TWO's position; the bound of 400 allows for play going on after the
        // seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 200, true);
        Host.idle();
        assertTrue(player().getPosition() < 400);
        assertEquals(200, cache().getSavedPosition(TWO));
    }

    @Test
    public void pauseBlinksTheTimeUntilPlayingAgain() throws Exception {
        open();
        playStreaming();
        screen.findViewById(R.id.pause).performClick();
        Host.idle();
        assertTrue(player().isPaused());
        assertEquals("Paused", text(R.id.status_text));
        final View time = screen.findViewById(R.id.time_current);
        // While paused, the time toggles every 500 ms: hidden at 500, shown at 1000 and hidden
        // again at 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        // leaving the screen stops the blinking, coming back starts it again
        controller.pause().stop();
        // Steps of 250 ms over a full second would catch any 500 ms toggle; the view stays shown,
        // so stopping both ends the blink and leaves the time visible.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(View.VISIBLE, time.getVisibility());
        }
        controller.restart().start().resume();
        // After resume the blink starts again, seen as the time being hidden once more.
        runUntil(() -> time.getVisibility() == View.INVISIBLE);
        screen.findViewById(R.id.play).performClick();
        runUntil(() -> player().isPlaying());
        // Playing again ends the blink, so half a second later the time is still shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void contextMenuStreamsRewindsAndStops() throws Exception {
        open();
        // Before playback the menu offers 11, 12 and 14; item 14 then starts playback, which the
        // test finds to be streaming.
        assertEquals("[11, 12, 14]", contextMenu().toString());
        contextItem(14);
        runUntil(() -> player().isPlaying());
        assertTrue(player().isStreaming());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Once playing, 14 gives way to 16, 17 and 18; after 600 ms of play, item 18 brings the
        // position back under 300 ms and the seek bar to 0.
        assertEquals("[11, 12, 16, 17, 18]", contextMenu().toString());
        contextItem(18);
        assertTrue(player().getPosition() < 300);
        assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
        // Stop from the options menu leaves the player Stopped and brings the play button back.
        option(R.id.stop);
        assertEquals(PlaybackState.Stopped, player().getPlayerState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void statusTextFollowsTheCacheAndPlayerBroadcasts() throws Exception {
        open();
        // A status broadcast for the file on screen; the status name is shown in its word form,
        // QUEUED as Queued.
        app.sendBroadcast(new Intent(PACKAGE + "AudioCache.broadcast.STATUS_CHANGE")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(PACKAGE + "extra.FILE", TWO)
                .putExtra(PACKAGE + "extra.STATUS", "QUEUED"));
        Host.idle();
        assertEquals("Queued", text(R.id.status_text));
        // The error broadcast carries no file and still sets the status.
        app.sendBroadcast(new Intent(PACKAGE + "broadcast.ERROR").addCategory(Intent.CATEGORY_DEFAULT));
        Host.idle();
        assertEquals("Error", text(R.id.status_text));
    }

    @Test
    public void downloadShowsItsProgressAndCancelStopsIt() throws Exception {
        open();
        Host.chunkDelayMillis = 200;
        // Called directly instead of through option(), whose Host.idle would let the download go
        // on before the progress is checked.
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.download)));
        final ProgressBar progress = (ProgressBar) screen.findViewById(R.id.download_progress);
        mainUntil(() -> progress.getVisibility() == View.VISIBLE);
        // Both the bar's progress and the Downloading status show the download under way before it
        // is cancelled.
        assertTrue(progress.getProgress() > 0);
        assertTrue(text(R.id.status_text), text(R.id.status_text).startsWith("Downloading"));
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.cancel_download)));
        mainUntil(() -> progress.getVisibility() == View.GONE);
        Host.idle(); // the download's thread ends
        assertEquals("Download cancelled", text(R.id.status_text));
        // Cancelling leaves nothing cached for TWO.
        assertFalse(cache().isCached(TWO));
    }

    @Test
    public void downloadedEpisodeOffersDeleteAndDeletes() throws Exception {
        open();
        // Context item 12 starts a download of TWO, as the Downloaded status then shows.
        contextItem(12);
        runUntil(() -> "Downloaded".equals(text(R.id.status_text)));
        assertTrue(cache().isCached(TWO));
        final Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        // Once the file is cached, the options menu offers delete and hides download.
        assertTrue(menu.findItem(R.id.delete).isVisible());
        assertFalse(menu.findItem(R.id.download).isVisible());
        option(R.id.delete);
        runUntil(() -> !cache().isCached(TWO));
        assertEquals("Deleted", text(R.id.status_text));
    }

    @Test
    public void goToCurrentTrackShowsTheTrackTheServicePlays() throws Exception {
        final Playlist playlist = playlist();
        // Starts the audio service and plays item 0, ONE, before the screen opens, so the screen's
        // track and the playing track differ.
        app.startService(new Intent(PACKAGE + "audio.action.START"));
        Host.idle();
        player().setPlaylist(playlist);
        app.startService(new Intent(PACKAGE + "audio.action.PLAY").putExtra(PACKAGE + "extra.TRACK_INDEX", 0)
                .putExtra(PACKAGE + "extra.PLAYER_TYPE", 2));
        runUntil(() -> player().isPlaying());
        // The same playlist goes to the screen, which opens on index 1.
        open(playlist);
        assertEquals("2 of 3", text(R.id.track_text));
        // Go to current track moves the screen to the service's item 0, updating both the track
        // text and the title.
        option(R.id.goto_current_track);
        assertEquals("1 of 3", text(R.id.track_text));
        assertEquals("Title of " + ONE, text(R.id.title_text));
    }
}
