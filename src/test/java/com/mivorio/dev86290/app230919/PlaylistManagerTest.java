/*
 * Drives the playlist manager service through its LOAD, EXPAND, SAVE and CANCEL actions and checks
 * the broadcasts it answers with. setUp registers one receiver for every answer action, and that
 * receiver appends each intent to a shared list. send clears that list, starts the service with
 * the filename plus whatever the test has put into extras, and waits for the named answer. Each
 * test adds to extras step by step, so later sends in the same test still carry earlier keys.
 * JUnit makes a new instance per test, so each test begins with empty extras and an empty received
 * list.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import androidhost.Host;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist manager, sent the intents that the list screen sends, on the served feed. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Action and broadcast names are PREFIX plus "action." or "broadcast." and the verb, while
     * extra keys use EXTRA, a different prefix without the Podcast3417 part.
     */
    private static final String PREFIX = "com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.";
    private static final String EXTRA = "com.mivorio.dev86290.app230919.PlaylistManager.extra.";
    /**
     * The playlist is saved in the app's private files under this name, and the unreadable-file
     * test writes to the same name with openFileOutput.
     */
    private static final String FILE = "Podcast3417_playlist.json";
    /**
     * send clears this list, so find normally sees only the answers to the latest request; a test
     * that awaits again without clearing also sees earlier answers.
     */
    private final List<Intent> received = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // One filter holds all five answer actions, so a single receiver records successes and
        // errors alike, in arrival order.
        final IntentFilter filter = new IntentFilter();
        for (final String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED",
                "PLAYLIST_EXPANDED", "ERROR"}) {
            filter.addAction(PREFIX + "broadcast." + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * putExtras copies the extras at call time and is applied after FILENAME, so keys set later in
     * a test only reach later sends, and a FILENAME inside extras would replace this one.
     */
    private Intent send(final String action, final String broadcast) {
        received.clear();
        app.startService(new Intent(PREFIX + "action." + action, null, app, Podcast3417_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", FILE).putExtras(extras));
        return await(broadcast);
    }

    /**
     * If the broadcast does not arrive within the 10000 limit, this returns null, and the caller's
     * status or getParcelableExtra call then fails the test.
     */
    private Intent await(final String broadcast) {
        Host.runUntil(() -> find(broadcast) != null, 10000);
        return find(broadcast);
    }

    /**
     * Returns the first matching intent in arrival order, so an earlier answer with the same
     * action wins over a later one.
     */
    private Intent find(final String broadcast) {
        for (final Intent intent : received) {
            if ((PREFIX + "broadcast." + broadcast).equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Nothing removes a key from this intent, so the expand extras are still attached to the LOAD
     * sends that follow in the same test.
     */
    private final Intent extras = new Intent();

    /** The template and track arrays that the list screen's expandPlaylist sends. */
    private void expandExtras(final Playlist template) {
        // SAVE_AFTER_EXPANDING makes the manager also broadcast PLAYLIST_SAVED, which the expand
        // test awaits after PLAYLIST_EXPANDED.
        extras.putExtra(EXTRA + "PLAYLIST", template)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast3417_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast3417_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast3417_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast3417_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Playlist template() {
        return new PlaylistBuilder(app).setAssetPath("Podcast3417/podcast_playlist_230919_86290_3417")
                .setSortOrder(SortOrder.MANUAL).setPlaybackOrder(PlaybackOrder.SEQUENTIAL)
                .setRepeatMode(PlayModeKind.OFF).setDetailActivity("com.mivorio.dev86290.app230919.Podcast3417_Episode")
                .build();
    }

    private static String status(final Intent intent) {
        return intent.getStringExtra(EXTRA + "STATUS");
    }

    @Test
    public void loadWithoutSavedFileOrWithUnreadableOneIsNotLoaded() throws Exception {
        // A one-day limit means age cannot stop these loads. The first load finds no file yet and
        // answers NOT_FOUND.
        extras.putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
        assertEquals("NOT_FOUND", status(send("LOAD", "PLAYLIST_NOT_LOADED")));
        // Text that is not a playlist, written under the expected name, turns the second load into
        // ERROR_LOADING instead of NOT_FOUND.
        try (FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        assertEquals("ERROR_LOADING", status(send("LOAD", "PLAYLIST_NOT_LOADED")));
    }

    @Test
    public void expandJoinsTracksAndFeedEpisodesSavesThemAndLoadsThemUntilStale() throws Exception {
        expandExtras(template());
        // The expanded list starts with the template's tracks, a live stream and then a bundled
        // asset, followed by the feed's episodes with episode 2 before episode 1.
        final Playlist expanded = send("EXPAND", "PLAYLIST_EXPANDED").getParcelableExtra(EXTRA + "PLAYLIST");
        assertEquals("Podcast3417", expanded.getId());
        assertEquals(4, expanded.getTrackCount());
        assertTrue(expanded.getItem(0).getTrackType().isLiveStream());
        assertTrue(expanded.getItem(1).isAsset());
        final AudioItem episode = expanded.getItem(2);
        assertEquals("http://podcast.example.com/podcast3417/episode2.mp3", episode.getUri());
        assertEquals("Episode 2: Second", episode.getTitle());
        assertEquals("Tue, 12 Sep 2023 08:00:00 +0000", episode.getPubDate());
        assertEquals(2, episode.getDurationSeconds());
        assertTrue(episode.isDownloadable());
        assertEquals("Episode 1: First", expanded.getItem(3).getTitle());
        // No clear happens before this await, so the PLAYLIST_SAVED from the expand is found
        // whether it came before or after PLAYLIST_EXPANDED.
        assertEquals(FILE, await("PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));

        extras.putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
        // Loading right after the save is well inside the one-day limit. The loaded copy matches
        // the expanded one in id and items, down to the episode description.
        final Playlist loaded = send("LOAD", "PLAYLIST_LOADED").getParcelableExtra(EXTRA + "PLAYLIST");
        assertTrue(loaded.isSamePlaylist(expanded));
        assertTrue(loaded.hasSameItems(expanded));
        assertEquals("The first episode.", loaded.getItem(3).getDescription());

        // After 20 ms of sleep against a 10 ms limit, the saved file is older than allowed, so the
        // same load now answers STALE.
        Thread.sleep(20);
        extras.putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L);
        assertEquals("STALE", status(send("LOAD", "PLAYLIST_NOT_LOADED")));
    }

    @Test
    public void expandOfUnreachableFeedIsAnError() {
        final Playlist template = template();
        // Pointing the template at a feed address that is not served makes the fetch fail, and the
        // manager reports this as ERROR with ERROR_EXPANDING.
        template.source = "http://podcast.example.com/podcast3417/missing.xml";
        expandExtras(template);
        assertEquals("ERROR_EXPANDING", status(send("EXPAND", "ERROR")));
    }

    @Test
    public void saveWritesThePlaylistThatLoadReturnsAndNeedsAFilename() {
        // This playlist has its tracks loaded and a current index set, so isIdentical also checks
        // that the index survives the save and load.
        final Playlist playlist = new PlaylistBuilder(app).setAssetPath("Podcast3417/podcast_playlist_230919_86290_3417")
                .loadTracks(app).build();
        playlist.setCurrentIndex(0);
        extras.putExtra(EXTRA + "PLAYLIST", playlist);
        send("SAVE", "PLAYLIST_SAVED");
        final Playlist loaded = send("LOAD", "PLAYLIST_LOADED").getParcelableExtra(EXTRA + "PLAYLIST");
        assertTrue(loaded.isIdentical(playlist));
        assertEquals("Podcast3417", loaded.getFolder());
        assertTrue(loaded.getItem(0).isAsset());

        received.clear();
        // Sent without send, so neither FILENAME nor extras are attached. A save with no filename
        // answers ERROR with ERROR_SAVING.
        app.startService(new Intent(PREFIX + "action.SAVE", null, app, Podcast3417_PlaylistManager.class)
                .putExtra(EXTRA + "PLAYLIST", playlist));
        assertEquals("ERROR_SAVING", status(await("ERROR")));
    }

    @Test
    public void cancelStopsARunningExpand() throws Exception {
        // The long chunk delay keeps the expand's fetch running until the cancel reaches it.
        Host.chunkDelayMillis = 10000;
        expandExtras(template());
        received.clear();
        // Started directly instead of through send, because send's await would wait for an answer
        // that only the cancel produces.
        app.startService(new Intent(PREFIX + "action.EXPAND", null, app, Podcast3417_PlaylistManager.class)
                .putExtras(extras).putExtra(EXTRA + "FILENAME", FILE));
        // Only the main looper runs here: idling the manager's worker would wait for the fetch.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls the real clock until the manager reports an expand in progress, then waits a
        // further 300 ms before cancelling.
        while (!Podcast3417_PlaylistManager.isExpanding(app)) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        // The cancel carries only its action, with no component, filename or extras. The main
        // looper is idled again so the cancel is delivered.
        app.startService(new Intent(PREFIX + "action.CANCEL"));
        shadowOf(Looper.getMainLooper()).idle();
        final Intent error = await("ERROR");
        assertEquals("CANCELLED_EXPANDING", status(error));
        assertEquals("Podcast3417", error.getStringExtra(EXTRA + "PLAYLIST_ID"));
    }
}
