/*
 * Keeps an ordered track list, a current index and the rules that move that index, and carries
 * them by two routes. One is a Parcel, whose field order in writeToParcel must match the private
 * constructor exactly. The other is a JSON object that toJson writes and the JSON constructor
 * reads. next and previous both turn the current index into a position in the playback order with
 * position(), step it, and let moveTo wrap or refuse at the ends. In shuffle the position indexes
 * shuffleOrder, which setPlaybackOrder rebuilds whenever shuffle starts or the track count has
 * changed.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index, the player's state and the rules that move the
 * current index: repeat mode and playback order. It travels in intents and is saved by
 * PlaylistCache as JSON.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(final Parcel source) {
            return new Playlist(source);
        }

        @Override
        public Playlist[] newArray(final int size) {
            return new Playlist[size];
        }
    };

    /**
     * Shared by all playlists and created lazily by init, which setPlaybackOrder calls before it
     * draws a shuffle.
     */
    private static Random random;

    String id = "";
    String name = "";
    String identifier = "";
    String title = "";
    String source = "";
    String type = "";
    String folder = "";
    String activityClassName = "";
    final List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * -1 means no current track; setCurrentIndex stores any value, so readers guard it with
     * isValidIndex or a search in shuffleOrder.
     */
    int currentIndex = -1;
    PlaybackState playerState = PlaybackState.Stopped;
    PlayModeKind repeatMode = PlayModeKind.OFF;
    PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    SortOrder sortOrder = SortOrder.MANUAL;
    /** The order that shuffle plays the tracks in: positions in it, indexes of items as values. */
    int[] shuffleOrder = new int[0];

    Playlist() {
    }

    /** The playlist that a PlaylistCache has loaded. */
    public Playlist(final PlaylistCache cache, final Context context) {
        // Needs a cache whose json is set, either by load or by the PlaylistCache constructor that
        // takes a Playlist; optString on a null json throws NullPointerException.
        this(cache.json, true);
    }

    /** Reads the settings, and the tracks when withItems, from their JSON form. */
    Playlist(final JSONObject json, final boolean withItems) {
        // optString gives an empty string for a missing key, so every string field stays non-null.
        id = json.optString("id");
        name = json.optString("name");
        identifier = json.optString("identifier");
        title = json.optString("title");
        source = json.optString("source");
        type = json.optString("type");
        folder = json.optString("folder");
        activityClassName = json.optString("activity");
        currentIndex = json.optInt("currentIndex", -1);
        // A missing key falls back to the field's current default through its name; a name that
        // matches no constant makes valueOf throw IllegalArgumentException.
        playerState = PlaybackState.valueOf(json.optString("playerState", playerState.name()));
        repeatMode = PlayModeKind.valueOf(json.optString("repeatMode", repeatMode.name()));
        sortOrder = SortOrder.valueOf(json.optString("sortOrder", sortOrder.name()));
        final JSONArray tracks = json.optJSONArray("items");
        if (withItems && tracks != null) {
            for (int i = 0; i < tracks.length(); i++) {
                // Every element of items must be a JSON object, because optJSONObject returns null
                // for anything else.
                final JSONObject track = tracks.optJSONObject(i);
                final AudioItemBuilder builder = new AudioItemBuilder();
                builder.id = track.optString("id");
                builder.uri = track.optString("uri");
                builder.title = track.optString("title");
                builder.sourceType = SourceType.valueOf(track.optString("source", SourceType.URI.name()));
                builder.artist = track.optString("artist");
                builder.album = track.optString("album");
                builder.artworkUrl = track.optString("artwork");
                builder.duration = track.optInt("duration");
                builder.description = track.optString("description");
                builder.date = track.optString("date");
                builder.trackType = TrackType.valueOf(track.optString("trackType", TrackType.AUDIO.name()));
                items.add(builder.build());
            }
        }
        // Applied after the tracks are in place because a shuffle sizes its order from items. The
        // order itself is not stored in JSON, so a restored shuffle draws a fresh permutation.
        setPlaybackOrder(PlaybackOrder.valueOf(json.optString("playbackOrder", playbackOrder.name())));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding or moving a field in
     * one method without the other misaligns every later read.
     */
    private Playlist(final Parcel in) {
        id = in.readString();
        name = in.readString();
        identifier = in.readString();
        title = in.readString();
        source = in.readString();
        type = in.readString();
        folder = in.readString();
        activityClassName = in.readString();
        in.readTypedList(items, AudioItem.CREATOR);
        currentIndex = in.readInt();
        playerState = PlaybackState.valueOf(in.readString());
        repeatMode = PlayModeKind.valueOf(in.readString());
        playbackOrder = PlaybackOrder.valueOf(in.readString());
        sortOrder = SortOrder.valueOf(in.readString());
        // Unlike the JSON form, the parcel keeps the shuffle permutation, so a parcelled copy
        // plays in the same order.
        shuffleOrder = in.createIntArray();
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(identifier);
        out.writeString(title);
        out.writeString(source);
        out.writeString(type);
        out.writeString(folder);
        out.writeString(activityClassName);
        out.writeTypedList(items);
        out.writeInt(currentIndex);
        out.writeString(playerState.name());
        out.writeString(repeatMode.name());
        out.writeString(playbackOrder.name());
        out.writeString(sortOrder.name());
        out.writeIntArray(shuffleOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The JSON form that PlaylistCache saves and the constructor above reads. */
    JSONObject toJson() throws JSONException {
        final JSONArray tracks = new JSONArray();
        for (final AudioItem item : items) {
            // These per-track keys must match the names the JSON constructor reads; org.json's put
            // drops a key whose value is null, so the reader then falls back to its empty-string
            // default.
            tracks.put(new JSONObject().put("id", item.id).put("uri", item.uri).put("title", item.title)
                    .put("source", item.sourceType.name()).put("artist", item.artist).put("album", item.album)
                    .put("artwork", item.artworkUrl).put("duration", item.duration)
                    .put("description", item.description).put("date", item.date)
                    .put("trackType", item.trackType.name()));
        }
        // currentIndex and playerState are saved as they stand, so a reloaded list resumes at the
        // same track.
        return new JSONObject().put("id", id).put("name", name).put("identifier", identifier).put("title", title)
                .put("source", source).put("type", type).put("folder", folder).put("activity", activityClassName)
                .put("currentIndex", currentIndex).put("playerState", playerState.name())
                .put("repeatMode", repeatMode.name()).put("playbackOrder", playbackOrder.name())
                .put("sortOrder", sortOrder.name()).put("items", tracks);
    }

    /** Starts the random numbers that shuffle draws its orders from. */
    static synchronized void init() {
        // synchronized together with the null check means concurrent first calls create only one
        // shared Random.
        if (random == null) {
            random = new Random();
        }
    }

    /** True when this app's podcast is built from its feed and track arrays rather than from its asset. */
    static boolean isExpandable(final Context context) {
        return context.getResources().getBoolean(R.bool.Podcast3417_playlist_expandable);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    /** The URL of the feed that the playlist is expanded from. */
    public String getSource() {
        return source;
    }

    public String getType() {
        return type;
    }

    /** The asset folder that the playlist's asset tracks are in. */
    public String getFolder() {
        return folder;
    }

    /** The class name of the activity that shows a track of this playlist. */
    public String getActivityClassName() {
        return activityClassName;
    }

    public int getTrackCount() {
        return items.size();
    }

    public AudioItem getItem(final int index) {
        // Any index out of range, -1 included, gives null instead of throwing.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getUriAt(final int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(final int index) {
        // There is no range check: -1 or a stale index is stored as given, and the getters then
        // report no current track.
        currentIndex = index;
    }

    public boolean isValidIndex(final int index) {
        return index >= 0 && index < items.size();
    }

    public boolean isCurrentIndex(final int index) {
        // Because validity is also required, -1 never counts as current, even when currentIndex is
        // -1.
        return index == currentIndex && isValidIndex(index);
    }

    public PlaybackState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(final PlaybackState state) {
        playerState = state;
    }

    public void setRepeatMode(final PlayModeKind mode) {
        repeatMode = mode;
    }

    public PlaybackOrder getPlaybackOrder() {
        return playbackOrder;
    }

    /** Turning shuffle on draws a new order, which starts at the current track. */
    public void setPlaybackOrder(final PlaybackOrder order) {
        // A new shuffle is drawn only when switching to shuffle or when the track count no longer
        // matches, so a repeated call with SHUFFLE keeps the current order. Switching to
        // SEQUENTIAL leaves the array as it is, and position() then ignores it.
        if (order == PlaybackOrder.SHUFFLE && (playbackOrder != order || shuffleOrder.length != items.size())) {
            init();
            shuffleOrder = new int[items.size()];
            // Each i goes to a random slot j ≤ i and the value that was there moves up to i, which
            // gives a uniform permutation of 0..n-1. With n=3, the draws j=0,0,1 give [0,0,0],
            // then [1,0,0], then [1,2,0].
            for (int i = 0; i < shuffleOrder.length; i++) {
                final int j = random.nextInt(i + 1);
                shuffleOrder[i] = shuffleOrder[j];
                shuffleOrder[j] = i;
            }
            // Swaps the current track to the front so that shuffle starts from it: [1,2,0] with
            // currentIndex 2 becomes [2,1,0]. When currentIndex is -1 no entry matches, and the
            // order stays as drawn.
            for (int i = 0; i < shuffleOrder.length; i++) {
                if (shuffleOrder[i] == currentIndex) {
                    shuffleOrder[i] = shuffleOrder[0];
                    shuffleOrder[0] = currentIndex;
                }
            }
        }
        playbackOrder = order;
    }


    /** The position of the current track in the playback order, -1 when there is none. */
    private int position() {
        // In shuffle the position is where currentIndex sits in shuffleOrder, found by a linear
        // search; it is -1 when no entry matches, including when currentIndex is -1.
        if (playbackOrder == PlaybackOrder.SHUFFLE) {
            for (int i = 0; i < shuffleOrder.length; i++) {
                if (shuffleOrder[i] == currentIndex) {
                    return i;
                }
            }
            return -1;
        }
        return isValidIndex(currentIndex) ? currentIndex : -1;
    }

    /** Makes the track at this position of the playback order current; false past either end. */
    private boolean moveTo(int position) {
        // An out-of-range position is refused when repeat is OFF or the list is empty; otherwise
        // it wraps. With 4 tracks, 4 becomes 0 and -1 becomes 3, because adding count first keeps
        // % non-negative for -1, the lowest value next and previous pass.
        final int count = items.size();
        if (position < 0 || position >= count) {
            if (repeatMode == PlayModeKind.OFF || count == 0) {
                return false;
            }
            position = (position + count) % count;
        }
        // Maps the position back to an item index; in shuffle this relies on shuffleOrder having
        // one entry per track, as setPlaybackOrder builds it.
        currentIndex = playbackOrder == PlaybackOrder.SHUFFLE ? shuffleOrder[position] : position;
        return true;
    }

    /**
     * Moves to the next track in the playback order. A track that ends under a repeat of one track
     * stays current; past the last track the list starts over only while a repeat mode is on.
     * Returns false, the current index unchanged, when there is no next track.
     */
    public boolean next(final AdvanceTrigger trigger) {
        // When a track ends under ONE_TRACK, the index stays the same and the method reports
        // success so the caller replays the track; a MANUAL skip bypasses this and moves on. With
        // no current track, position() is -1, so the move goes to position 0, the first track of
        // the order.
        if (trigger != AdvanceTrigger.MANUAL && repeatMode == PlayModeKind.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        return moveTo(position() + 1);
    }

    /** Moves to the previous track in the playback order; before the first only while a repeat mode is on. */
    public boolean previous() {
        final int position = position();
        // With no current track, previous starts at the first track of the order rather than
        // wrapping to the last.
        return moveTo(position == -1 ? 0 : position - 1);
    }

    /** Same playlist: the same id, whatever its tracks and state. */
    public boolean isSamePlaylist(final Playlist other) {
        return other != null && id.equals(other.id);
    }

    /** The same playlist with the same tracks and the same current track. */
    public boolean isIdentical(final Playlist other) {
        return isSamePlaylist(other) && hasSameItems(other) && currentIndex == other.currentIndex;
    }

    /** The same tracks in the same order. */
    public boolean hasSameItems(final Playlist other) {
        // Checking the sizes first makes a list with extra tracks unequal and keeps the loop from
        // indexing past the shorter list.
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameItem(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first match by isSameItem, or -1 when there is none, so a duplicate later in the
     * list is never found.
     */
    public int indexOf(final AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exact string match on the URI, and the first hit wins; a null argument matches nothing,
     * since equals(null) is false.
     */
    public int indexOfUri(final String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }
}
