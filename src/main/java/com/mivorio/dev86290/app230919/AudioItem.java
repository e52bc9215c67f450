/*
 * An immutable description of one track, built once through AudioItemBuilder and passed between
 * components as a Parcelable. The parcel form writes the eleven fields in a fixed order, with the
 * two enums written as their names. The parcel constructor reads them back in the same order, so
 * the two methods must always change together. The source-type tests and isDownloadable decide how
 * AudioService loads a track and whether the cache is used.
 */
package com.mivorio.dev86290.app230919;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is found (its source type and URI), what it is (its track
 * type) and what the list and episode screens show about it. Built by AudioItemBuilder.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Built once from a default builder; empty() always returns this same instance.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String uri;
    final String title;
    final SourceType sourceType;
    final String artist;
    final String album;
    final String artworkUrl;
    final int duration;
    final String description;
    final String date;
    final TrackType trackType;

    AudioItem(final AudioItemBuilder builder) {
        id = builder.id;
        uri = builder.uri;
        title = builder.title;
        sourceType = builder.sourceType;
        artist = builder.artist;
        album = builder.album;
        artworkUrl = builder.artworkUrl;
        duration = builder.duration;
        description = builder.description;
        date = builder.date;
        trackType = builder.trackType;
    }

    /**
     * Reads exactly in writeToParcel's order. valueOf throws IllegalArgumentException for an enum
     * name it does not know.
     */
    AudioItem(final Parcel in) {
        id = in.readString();
        uri = in.readString();
        title = in.readString();
        sourceType = SourceType.valueOf(in.readString());
        artist = in.readString();
        album = in.readString();
        artworkUrl = in.readString();
        duration = in.readInt();
        description = in.readString();
        date = in.readString();
        trackType = TrackType.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(id);
        out.writeString(uri);
        out.writeString(title);
        // The enums travel as names, so reading them back does not depend on the order of the
        // constants.
        out.writeString(sourceType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(artworkUrl);
        out.writeInt(duration);
        out.writeString(description);
        out.writeString(date);
        out.writeString(trackType.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The item with no fields set; callers use it where no item is current. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null, or both are items of the same track. */
    public static boolean isSame(final AudioItem a, final AudioItem b) {
        // null is handled on either side: isSame(null, null) is true, while isSame(null, x) and
        // isSame(x, null) are false, the second through isSameItem's null check.
        return a == null ? b == null : a.isSameItem(b);
    }

    /** Same track: same id, source and URI. */
    public boolean isSameItem(final AudioItem other) {
        // Title, artist and the other display fields are ignored, so the same episode with changed
        // metadata still counts as the same track.
        return other != null && id.equals(other.id) && sourceType == other.sourceType && uri.equals(other.uri);
    }

    public String getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }


    public int getDurationSeconds() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return date;
    }

    public SourceType getSource() {
        return sourceType;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    /** A fetched recording can be kept in the download cache; live streams and local tracks can't. */
    public boolean isDownloadable() {
        // A URI source with a non-empty address and a track type that is not a live stream is
        // downloadable. A live stream at such an address, or any file, asset or resource, is not.
        return isRemote() && !trackType.isLiveStream();
    }

    public boolean isLocal() {
        return sourceType.isLocal();
    }

    public boolean isLocalFile() {
        return sourceType == SourceType.FILE;
    }

    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    public boolean isResource() {
        return sourceType == SourceType.RESOURCE;
    }

    public boolean isRemote() {
        // A URI source with an empty address is not remote, so it is neither streamed as remote
        // nor downloadable.
        return sourceType == SourceType.URI && uri.length() > 0;
    }
}
