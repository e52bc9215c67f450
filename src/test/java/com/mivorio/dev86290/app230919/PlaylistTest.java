/*
 * Checks Playlist on its own, without any service. It covers how next and previous move the
 * current index under each repeat mode and playback order, and how isSamePlaylist, isIdentical and
 * hasSameItems differ. It also checks that a parcel round trip keeps the tracks, the player state
 * and the shuffle order. Playlists are built directly through their fields with the helpers below.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that move a playlist's current track, its comparisons and its parcelling. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Only the id and uri are set; every other field keeps the builder's default.
     */
    private static AudioItem item(final String id, final String uri) {
        final AudioItemBuilder builder = new AudioItemBuilder();
        builder.id = id;
        builder.uri = uri;
        return builder.build();
    }

    /**
     * Items get ids t0, t1 and so on, with distinct uris, so two playlists made with the same id
     * and count match item for item.
     */
    private static Playlist playlist(final String id, final int count) {
        final Playlist playlist = new Playlist();
        playlist.id = id;
        for (int i = 0; i < count; i++) {
            playlist.items.add(item("t" + i, "http://podcast.example.com/" + i + ".mp3"));
        }
        return playlist;
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        final Playlist playlist = playlist("p", 3);
        // A fresh playlist has no current track until next is called, and that call makes index 0
        // current.
        assertTrue(playlist.next(AdvanceTrigger.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        // With repeat off, a track ending on the last index, 2, does not advance, and next returns
        // false.
        playlist.setCurrentIndex(2);
        assertFalse(playlist.next(AdvanceTrigger.TRACK_ENDED));
        assertEquals(2, playlist.getCurrentIndex());
        // ONE_TRACK keeps the index on TRACK_ENDED, but a MANUAL next still moves on, wrapping
        // from the last index, 2, to 0.
        playlist.setRepeatMode(PlayModeKind.ONE_TRACK);
        assertTrue(playlist.next(AdvanceTrigger.TRACK_ENDED));
        assertEquals(2, playlist.getCurrentIndex());
        assertTrue(playlist.next(AdvanceTrigger.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        // ALL_TRACKS lets previous wrap from 0 to the last index, 2. With repeat off the same step
        // fails and the index stays at 0.
        playlist.setRepeatMode(PlayModeKind.ALL_TRACKS);
        assertTrue(playlist.previous());
        assertEquals(2, playlist.getCurrentIndex());
        playlist.setRepeatMode(PlayModeKind.OFF);
        playlist.setCurrentIndex(0);
        assertFalse(playlist.previous());
        assertEquals(0, playlist.getCurrentIndex());
        assertFalse(playlist(" empty", 0).next(AdvanceTrigger.MANUAL));
    }

    @Test
    public void shufflePlaysEveryTrackOnceFromTheCurrentOneAndBackAgain() {
        final Playlist playlist = playlist("p", 6);
        playlist.setCurrentIndex(3);
        playlist.setPlaybackOrder(PlaybackOrder.SHUFFLE);
        // visited records the order in which the shuffle plays, starting at the current index 3.
        // seen proves that all six indexes come up exactly once.
        final int[] visited = new int[6];
        final Set<Integer> seen = new HashSet<>();
        visited[0] = 3;
        seen.add(3);
        for (int i = 1; i < 6; i++) {
            assertTrue(playlist.next(AdvanceTrigger.MANUAL));
            visited[i] = playlist.getCurrentIndex();
            seen.add(visited[i]);
        }
        assertEquals(6, seen.size());
        // After all six tracks, the end of a shuffled pass with repeat off stops just like the end
        // of a sequential list.
        assertFalse(playlist.next(AdvanceTrigger.TRACK_ENDED));
        // previous retraces the recorded order backwards, from visited[4] down to visited[0], the
        // starting track.
        for (int i = 4; i >= 0; i--) {
            assertTrue(playlist.previous());
            assertEquals(visited[i], playlist.getCurrentIndex());
        }
        // From the first track of the pass, ALL_TRACKS makes previous wrap to the last track
        // played, visited[5].
        playlist.setRepeatMode(PlayModeKind.ALL_TRACKS);
        assertTrue(playlist.previous());
        assertEquals(visited[5], playlist.getCurrentIndex());
    }

    @Test
    public void comparisonsTellPlaylistsItemsAndIndexesApart() {
        final Playlist a = playlist("p", 3);
        final Playlist b = playlist("p", 3);
        // isSamePlaylist goes by id alone, so it also holds for p with one item and fails for q.
        // isIdentical further needs the same current index.
        assertTrue(a.isSamePlaylist(b));
        assertTrue(a.isIdentical(b));
        b.setCurrentIndex(1);
        assertFalse(a.isIdentical(b));
        assertTrue(a.hasSameItems(b));
        // The replacement has the same uri but a different id. The items no longer match, indexOf
        // by item finds nothing, and indexOfUri still finds index 2.
        b.items.set(2, item("other", a.getUriAt(2)));
        assertFalse(a.hasSameItems(b));
        assertEquals(-1, a.indexOf(b.getItem(2)));
        assertEquals(2, a.indexOfUri(b.getItem(2).getUri()));
        assertFalse(a.isSamePlaylist(playlist("q", 3)));
        assertTrue(a.isSamePlaylist(playlist("p", 1)));
        assertTrue(AudioItem.isSame(null, null));
        assertFalse(AudioItem.isSame(a.getItem(0), null));
        // Index 3 is past the end of three items, and getItem returns null for it instead of
        // throwing.
        assertNull(a.getItem(3));
    }

    @Test
    public void parcellingKeepsTracksStateAndShuffleOrder() {
        final Playlist playlist = playlist("p", 5);
        // Item 4 is copied into a builder and turned into a live asset with a date and a 61-second
        // duration, so every item field goes through the parcel.
        final AudioItemBuilder live = new AudioItemBuilder(playlist.getItem(4));
        live.trackType = TrackType.LIVE;
        live.sourceType = SourceType.ASSET;
        live.date = "Tue, 05 Sep 2023 08:00:00 +0000";
        live.duration = 61;
        playlist.items.set(4, live.build());
        playlist.folder = "Podcast3417";
        playlist.setCurrentIndex(1);
        playlist.setPlayerState(PlaybackState.Paused);
        playlist.setRepeatMode(PlayModeKind.ALL_TRACKS);
        playlist.setPlaybackOrder(PlaybackOrder.SHUFFLE);
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(playlist, 0);
        // Reading starts from the current data position, so it is reset to 0 after writing.
        parcel.setDataPosition(0);
        final Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
        assertTrue(copy.isIdentical(playlist));
        assertEquals(PlaybackState.Paused, copy.getPlayerState());
        assertEquals("Podcast3417", copy.getFolder());
        final AudioItem item = copy.getItem(4);
        assertTrue(item.getTrackType().isLiveStream());
        assertTrue(item.isAsset());
        assertEquals(61, item.getDurationSeconds());
        assertEquals(live.date, item.getPubDate());
        // Stepping both playlists five times lands on the same indexes, which shows the shuffle
        // order itself travels in the parcel.
        for (int i = 0; i < 5; i++) {
            playlist.next(AdvanceTrigger.MANUAL);
            copy.next(AdvanceTrigger.MANUAL);
            assertEquals(playlist.getCurrentIndex(), copy.getCurrentIndex());
        }
    }
}
