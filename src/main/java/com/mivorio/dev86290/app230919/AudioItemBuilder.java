package com.mivorio.dev86290.app230919;

/**
 * Fields default to empty strings, a URI source, an audio track and zero duration. The copy constructor lets
 * callers change one field, such as uri, and rebuild.
 */
public final class AudioItemBuilder {
    String id = "";

    String uri = "";

    String title = "";

    SourceType sourceType = SourceType.URI;

    String artist = "";

    String album = "";

    String artworkUrl = "";

    int duration = 0;

    String description = "";

    String date = "";

    TrackType trackType = TrackType.AUDIO;

    public AudioItemBuilder() {
    }

    public AudioItemBuilder(final AudioItem item) {
        id = item.id;
        uri = item.uri;
        title = item.title;
        sourceType = item.sourceType;
        artist = item.artist;
        album = item.album;
        artworkUrl = item.artworkUrl;
        duration = item.duration;
        description = item.description;
        date = item.date;
        trackType = item.trackType;
    }

    public AudioItem build() {
        return new AudioItem(this);
    }
}
