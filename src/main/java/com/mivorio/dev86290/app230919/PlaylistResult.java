/*
 * Holds an immutable copy of one track's seven text fields, taken from a PlaylistResultBuilder at
 * construction. The builder's setters turn null into an empty string, so a result built only
 * through them has no null fields.
 */
package com.mivorio.dev86290.app230919;

/**
 * What a task found about a track: its tags, and for a stream's playlist file the URL that it
 * points at. empty() is the one result that found nothing.
 */
final class PlaylistResult {
    /**
     * Built with no setters called, so all seven fields are empty strings; empty() always returns
     * this one shared instance, so it can also be recognised by identity.
     */
    private static final PlaylistResult EMPTY = new PlaylistResultBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;
    private final String url;

    /**
     * Copies the fields at construction, so setting the builder again after build() does not
     * change this result.
     */
    PlaylistResult(final PlaylistResultBuilder builder) {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        duration = builder.duration;
        genre = builder.genre;
        url = builder.url;
    }

    static PlaylistResult empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getDuration() {
        return duration;
    }

    String getGenre() {
        return genre;
    }

    String getUrl() {
        return url;
    }
}
