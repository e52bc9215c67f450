/*
 * Runs the episode list activity as a user would: tapping rows, choosing context menu items,
 * clicking control bar buttons and picking options menu items. It then checks the player and cache
 * services, the activities started, toasts and dialogs. setUp starts the activity and waits until
 * the list holds four rows and both service references are set, which every test relies on. Rows
 * are found by title and menu items by their string resource, so the tests do not depend on row
 * order or menu position. Asynchronous results are awaited with Host.runUntil under a time limit.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import androidhost.Host;
import androidhost.HostContextImpl;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The episode list, run as a user runs it, on the served feed and the bundled track. */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
    /**
     * The feed's first episode. Its uri is also the key under which the cache service reports
     * status and cached state.
     */
    private static final String EPISODE1 = "http://podcast.example.com/podcast3417/episode1.mp3";
    private Podcast3417 activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(Podcast3417.class).setup().get();
        list = activity.getListView();
        // The four rows are the live stream, the bundled track and the two feed episodes. Both
        // services must be set before any test can choose a menu item.
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
                && activity.audioService != null && activity.audioCacheService != null, 20000);
    }

    /**
     * Returns the adapter position of the row whose title matches exactly, and fails the test with
     * that title when no row matches.
     */
    private int row(final String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((AudioItem) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    /** The context menu of a row, as a long press opens it. */
    private ContextMenuBuilder contextMenu(final int position) {
        final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // The menu info has no target view and uses the position as both the position and the id.
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, position, position));
        return menu;
    }

    private List<String> menu(final int position) {
        final ContextMenuBuilder menu = contextMenu(position);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Matches menu titles against the resource's string instead of item ids. On failure it lists
     * what the menu offered.
     */
    private void choose(final int position, final int title) {
        final ContextMenuBuilder menu = contextMenu(position);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (activity.getString(title).equals(item.getTitle().toString())) {
                activity.onContextItemSelected(item);
                return;
            }
        }
        throw new AssertionError(activity.getString(title) + " not in " + menu(position));
    }

    private AudioService player() {
        return HostContextImpl.service(AudioService.class);
    }

    @Test
    public void listShowsTheServedEpisodesAndTheBundledTrack() {
        // populateItems builds the row views; without it, getChildCount and getChildAt see no
        // rows.
        shadowOf(list).populateItems();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Episode 2: Second", "Episode 1: First",
                "Welcome to Podcast 3417", "Podcast 3417 Live")));
    }

    @Test
    public void aTapOpensTheEpisodeScreen() {
        final int position = row("Episode 1: First");
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Podcast3417_Episode.class.getName(), intent.getComponent().getClassName());
        // The TRACK_INDEX given to the episode screen is the adapter position that was tapped.
        assertEquals(position, intent.getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void contextMenuStreamsPausesRewindsAndStopsARemoteEpisode() {
        final int one = row("Episode 1: First");
        // A remote episode that is neither cached nor playing offers download, stream, info and
        // share entries.
        assertTrue(menu(one).containsAll(List.of("Download and play", "Download", "Stream", "Track info", "Share")));
        choose(one, R.string.podcast_context_menu_stream);
        Host.runUntil(() -> player().isPlaying(), 10000);
        assertTrue(player().isStreaming());
        assertEquals(one, activity.playlist.getCurrentIndex());
        // Half a second of main-looper time lets playback move on, so the paused position is above
        // 0 and the rewind back to 0 can be seen.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        choose(one, R.string.podcast_context_menu_pause);
        Host.runUntil(() -> player().isPaused(), 5000);
        assertTrue(player().getPosition() > 0);
        choose(one, R.string.podcast_context_menu_rewind);
        Host.runUntil(() -> player().getPosition() == 0, 5000);
        choose(one, R.string.podcast_context_menu_stop);
        Host.runUntil(() -> !player().isPaused() && !player().isPlaying(), 5000);
    }

    @Test
    public void contextMenuPlaysTheBundledTrack() {
        choose(row("Welcome to Podcast 3417"), R.string.podcast_context_menu_play);
        Host.runUntil(() -> player().isPlaying(), 10000);
        assertTrue(player().getCurrentItem().isAsset());
        // The cache service reports the bundled track's uri as PLAYING while it plays.
        assertEquals(CacheStatus.PLAYING, activity.audioCacheService.getStatus(player().getCurrentItem().getUri()));
    }

    @Test
    public void contextMenuDownloadsPlaysDeletesAndDownloadsAndPlays() {
        final int one = row("Episode 1: First");
        // Once downloaded, the episode plays from the cache, and its row shows the play marker.
        choose(one, R.string.podcast_context_menu_download);
        Host.runUntil(() -> activity.audioCacheService.isCached(EPISODE1), 10000);
        assertTrue(activity.isFileCached(EPISODE1));
        choose(one, R.string.podcast_context_menu_play);
        Host.runUntil(() -> player().isPlaying(), 10000);
        assertTrue(player().isPlayingFromCache());
        shadowOf(list).populateItems();
        assertEquals(View.VISIBLE, list.getChildAt(one).findViewById(R.id.play_marker).getVisibility());
        // Playback is stopped before the delete, and the delete is confirmed both by the cache and
        // by the toast.
        choose(one, R.string.podcast_context_menu_stop);
        choose(one, R.string.podcast_context_menu_delete);
        Host.runUntil(() -> !activity.audioCacheService.isCached(EPISODE1), 10000);
        assertEquals("The downloaded file was deleted.", ShadowToast.getTextOfLatestToast());

        // Download and play does both in one choice and makes this row the playlist's current
        // track.
        choose(one, R.string.podcast_context_menu_download_and_play);
        Host.runUntil(() -> player().isPlaying() && activity.audioCacheService.isCached(EPISODE1), 10000);
        assertEquals(one, activity.playlist.getCurrentIndex());
    }

    @Test
    public void contextMenuCancelsADownload() {
        // A 500 ms chunk delay keeps the download in DOWNLOADING long enough for the cancel entry
        // to be chosen.
        Host.chunkDelayMillis = 500;
        final int two = row("Episode 2: Second");
        final String uri = activity.playlist.getUriAt(two);
        choose(two, R.string.podcast_context_menu_download);
        // Host.idle() would wait for the download's own looper: run the main looper alone
        final long end = System.currentTimeMillis() + 10000;
        // Polls with a 10-second deadline, idling only the main looper on each turn, until the
        // cache service reports DOWNLOADING.
        while (activity.audioCacheService.getStatus(uri) != CacheStatus.DOWNLOADING) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        choose(two, R.string.podcast_context_menu_cancel_download);
        ShadowLooper.idleMainLooper();
        // After the cancel the status leaves DOWNLOADING and ends as CANCELLED, with no cached
        // file and no cancel entry left in the menu.
        Host.runUntil(() -> activity.audioCacheService.getStatus(uri) != CacheStatus.DOWNLOADING, 10000);
        Host.idle(); // the download's thread ends
        assertEquals(CacheStatus.CANCELLED, activity.audioCacheService.getStatus(uri));
        assertFalse(activity.audioCacheService.isCached(uri));
        assertFalse(menu(two).contains("Cancel download"));

        // With the delay back at 0, a later download still completes after a cancel and leaves a
        // real file at its cache path.
        Host.chunkDelayMillis = 0;
        choose(row("Episode 1: First"), R.string.podcast_context_menu_download);
        Host.runUntil(() -> activity.audioCacheService.getStatus(EPISODE1) == CacheStatus.DOWNLOADED, 10000);
        assertTrue(new File(activity.audioCacheService.getPath(EPISODE1)).isFile());
    }

    @Test
    public void contextMenuSharesAnEpisode() throws Exception {
        choose(row("Episode 2: Second"), R.string.audio_context_menu_share);
        final Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a part in parentheses ending in the feed date's year, and
        // then the uri.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches(
                "Listening to Episode 2: Second \\(.*2023\\) http://podcast.example.com/podcast3417/episode2.mp3"));

        // a date in none of the feed's forms is left out
        final JSONObject json = activity.playlist.toJson();
        // The playlist is rebuilt from JSON with episode 1's date replaced, then given to the
        // activity as the manager's PLAYLIST_EXPANDED broadcast.
        json.getJSONArray("items").getJSONObject(row("Episode 1: First")).put("date", "early September");
        activity.sendBroadcast(new Intent("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
                .putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.PLAYLIST", new Playlist(json, true)));
        Host.idle();
        choose(row("Episode 1: First"), R.string.audio_context_menu_share);
        assertEquals("Listening to Episode 1: First (Podcast 3417, Podcast 3417) " + EPISODE1,
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void controlBarPlaysPausesSkipsAndStops() {
        click(R.id.play); // no track is current yet: the first plays
        Host.runUntil(() -> { // the first is the live stream, which is prepared after a delay
            // Each poll also advances the main looper by 100 ms, so the delayed preparation gets
            // the time it needs.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return player().isPlaying() && player().getCurrentIndex() == 0;
        }, 10000);
        final int two = row("Episode 2: Second");
        choose(two, R.string.podcast_context_menu_stream);
        Host.runUntil(() -> player().isPlaying(), 10000);
        click(R.id.pause);
        Host.runUntil(() -> player().isPaused(), 5000);
        click(R.id.play);
        Host.runUntil(() -> player().isPlaying(), 5000);
        // next moves from the streamed row to the row below it.
        click(R.id.next);
        Host.runUntil(() -> player().getCurrentIndex() == two + 1 && player().isPlaying(), 10000);
        // the track left behind is stopped, and can be streamed again
        assertEquals(CacheStatus.STOPPED, activity.audioCacheService.getStatus(activity.playlist.getUriAt(two)));
        assertTrue(menu(two).containsAll(List.of("Stream", "Download and play")));
        // prev goes back to the row that was stopped and plays it again.
        click(R.id.prev);
        Host.runUntil(() -> player().getCurrentIndex() == two && player().isPlaying(), 10000);
        click(R.id.stop);
        Host.runUntil(() -> !player().isPlaying() && !player().isPaused(), 5000);
    }

    private void click(final int id) {
        activity.findViewById(id).performClick();
        // Host.idle after the click lets the activity and services act before the test checks
        // them.
        Host.idle();
    }

    /** Whether a progress spinner shows anywhere in the window, as in the action bar. */
    private static boolean find(final View view) {
        // Depth-first search over the view tree, returning true at the first ProgressBar that is
        // shown.
        if (view instanceof android.widget.ProgressBar && view.isShown()) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (find(((android.view.ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void refreshExpandsTheListAgainWithItsSpinner() throws Exception {
        // Kept so the expanded playlist can be detected by reference, because the row count stays
        // at 4.
        final Object before = activity.playlist;
        assertFalse(find(activity.getWindow().getDecorView()));
        // The spinner appears as soon as refresh is clicked and is gone again once the new
        // playlist has arrived.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertTrue(find(activity.getWindow().getDecorView()));
        Host.runUntil(() -> activity.playlist != before, 20000);
        assertFalse(find(activity.getWindow().getDecorView()));
        assertEquals(4, list.getAdapter().getCount());

        // the feed gains an episode at the top while the second one plays: the marker follows it
        final int two = row("Episode 2: Second");
        choose(two, R.string.podcast_context_menu_stream);
        Host.runUntil(() -> player().isPlaying(), 10000);
        final JSONObject json = activity.playlist.toJson();
        // Episode 3 is put before the existing items, so every row moves down one place and the
        // playing second episode is now at two + 1.
        final JSONArray items = new JSONArray().put(new JSONObject().put("id", "3")
                .put("uri", "http://podcast.example.com/podcast3417/episode3.mp3").put("title", "Episode 3"));
        for (int i = 0; i < json.getJSONArray("items").length(); i++) {
            items.put(json.getJSONArray("items").get(i));
        }
        activity.sendBroadcast(new Intent("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_EXPANDED")
                .putExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.PLAYLIST", new Playlist(json.put("items", items), true)));
        Host.idle();
        assertEquals(two + 1, player().getCurrentIndex());
        // next continues from the playing track's new place to two + 2, not from its old index.
        click(R.id.next);
        Host.runUntil(() -> player().getCurrentIndex() == two + 2 && player().isPlaying(), 10000);
    }

    @Test
    public void repeatModesCurrentTrackPreferencesAndAbout() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.repeat_mode_all));
        // The chosen repeat mode is stored under REPEAT_MODE in the shared preferences of this
        // name.
        assertEquals(PlayModeKind.ALL_TRACKS.name(), activity.getSharedPreferences(
                "com.mivorio.dev86290.app230919.SoundBoardActivity", 0).getString("REPEAT_MODE", null));
        // Starting from ALL_TRACKS, each click on the indicator moves to the next mode: off, then
        // current song, then all songs again.
        for (final String mode : new String[] {"Repeat is off.", "Repeating current song.", "Repeating all songs."}) {
            click(R.id.indicator_repeat_box);
            assertEquals(mode, ShadowToast.getTextOfLatestToast());
        }

        // With no current track, goto shows a toast. After the second episode is streamed, goto
        // opens the episode screen at that index.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
        assertEquals(activity.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        final int two = row("Episode 2: Second");
        choose(two, R.string.podcast_context_menu_stream);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.goto_current_track));
        final Intent episode = shadowOf(activity).getNextStartedActivity();
        assertEquals(Podcast3417_Episode.class.getName(), episode.getComponent().getClassName());
        assertEquals(two, episode.getIntExtra("TRACK_INDEX", -1));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.preferences));
        assertEquals(PodcastPreferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the track info of a row; gives the dialog's texts of the ids, then presses OK. */
    private List<String> trackInfo(final int position, final int... ids) {
        choose(position, R.string.audio_context_menu_track_info);
        // Waits for showingTrackInfo, which is true while the dialog is up and is cleared once OK
        // is pressed.
        Host.runUntil(() -> activity.showingTrackInfo, 10000);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final List<String> texts = new ArrayList<>();
        for (final int id : ids) {
            final TextView view = (TextView) dialog.findViewById(id);
            // A view that is not VISIBLE is reported as "-", so an absent field is compared
            // against a dash.
            texts.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-");
        }
        // OK is pressed and the main looper idled, so the flag is cleared before the next row's
        // info is opened.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.showingTrackInfo);
        return texts;
    }

    @Test
    public void trackInfoOfAnAssetARemoteEpisodeAndALiveStream() {
        final int[] ids = {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.shoutcast_text, R.id.description_text};
        assertEquals(List.of("Welcome to Podcast 3417", "-", "-", "-", "A short welcome that ships with the app."),
                trackInfo(row("Welcome to Podcast 3417"), ids));
        // The metadata shadow is given an artist and an album for episode 1's uri, and the dialog
        // shows them. The asset and the live stream show neither.
        ShadowMediaMetadataRetriever.addMetadata(EPISODE1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ann");
        ShadowMediaMetadataRetriever.addMetadata(EPISODE1, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Season 1");
        assertEquals(List.of("Episode 1: First", "Ann", "Season 1", "-", "The first episode."),
                trackInfo(row("Episode 1: First"), ids));
        // Only the live stream fills the shoutcast field, here with three lines of text.
        assertEquals(List.of("Podcast 3417 Live", "-", "-", "Podcast 3417 Radio\nTalk\n64 kbit/s",
                "The live stream of Podcast 3417."), trackInfo(row("Podcast 3417 Live"), ids));
    }

    /** The service that the ringtone menu items would start (they are off), as setAsRingtone starts it. */
    @Test
    public void ringtoneServiceMakesTheBundledTrackAndAnEpisodeTheChosenSound() throws Exception {
        // The prefix of the service's extra and action names. The receiver strips it so only the
        // action itself is recorded.
        final String service = "com.mivorio.dev86290.app230919.SetRingtoneService.";
        final List<String> answers = new ArrayList<>();
        activity.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(final android.content.Context context, final Intent intent) {
                answers.add(intent.getAction().substring(service.length()));
            }
        }, new android.content.IntentFilter(service + "RINGTONE_SET"));
        // The bundled track is set as the ringtone and episode 1 as the alarm, one after the
        // other.
        final int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM};
        final String[] titles = {"Welcome to Podcast 3417", "Episode 1: First"};
        for (int i = 0; i < types.length; i++) {
            activity.startService(new Intent(activity, SetRingtoneService.class)
                    .putExtra(service + "AUDIO_ITEM", activity.playlist.getItem(row(titles[i])))
                    .putExtra(service + "AUDIO_FOLDER", activity.playlist.getFolder())
                    .putExtra(service + "RINGTONE_TYPE", types[i]));
            // A final copy of the count for the lambda to capture. Each start must add exactly one
            // answer before the next one begins.
            final int answered = i + 1;
            Host.runUntil(() -> answers.size() == answered, 10000);
            final AudioItem item = activity.playlist.getItem(row(titles[i]));
            // The expected bytes come from the asset itself or from the served uri, depending on
            // whether the item is an asset.
            final java.io.InputStream source = item.isAsset()
                    ? activity.getAssets().open(item.getUri())
                    : new java.net.URL(item.getUri()).openStream();
            final android.net.Uri sound = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
            // The default sound for the type must hold exactly the track's bytes.
            assertArrayEquals(source.readAllBytes(), activity.getContentResolver().openInputStream(sound).readAllBytes());
        }
        // Both requests were answered with the same action, in order.
        assertEquals(List.of("RINGTONE_SET", "RINGTONE_SET"), answers);
    }
}
