/*
 * An immutable value: every text field passes through orEmpty, so the getters never return null
 * and callers can test length() == 0 for a value that is absent. empty() always returns one shared
 * instance that is offline and has every text field empty.
 */
package com.mivorio.dev86290.app230919;

/**
 * What a live stream's server says in the headers of its answer: whether the stream is on air, the
 * address to play (the stream itself, or where a redirect points), and the stream's name, genre,
 * description and bit rate (kbit/s). empty() is the answer of a server that could not be reached.
 */
final class StreamInfo {
    /**
     * One instance is shared by every caller of empty(); this works because every field is final
     * and set only once.
     */
    private static final StreamInfo EMPTY = new StreamInfo(false, null, null, null, null, null);

    private final boolean online;
    private final String streamUrl;
    private final String name;
    private final String genre;
    private final String description;
    /**
     * Holds the server's text as it came, not parsed into a number.
     */
    private final String bitrate;

    StreamInfo(final boolean online, final String streamUrl, final String name, final String genre,
            final String description, final String bitrate) {
        this.online = online;
        this.streamUrl = orEmpty(streamUrl);
        this.name = orEmpty(name);
        this.genre = orEmpty(genre);
        this.description = orEmpty(description);
        this.bitrate = orEmpty(bitrate);
    }

    /**
     * Turns null into the empty string, so UrlResolveTask can call getStreamUrl().length() without
     * a null check.
     */
    private static String orEmpty(final String value) {
        return value == null ? "" : value;
    }

    static StreamInfo empty() {
        return EMPTY;
    }

    boolean isOnline() {
        return online;
    }

    String getStreamUrl() {
        return streamUrl;
    }

    String getName() {
        return name;
    }

    String getGenre() {
        return genre;
    }

    String getDescription() {
        return description;
    }

    String getBitrate() {
        return bitrate;
    }
}
