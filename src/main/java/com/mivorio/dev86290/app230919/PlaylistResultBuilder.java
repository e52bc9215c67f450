/*
 * Collects track fields through chained setters, each of which returns this. build() then
 * snapshots the current values into a PlaylistResult, whose constructor reads the package-visible
 * fields directly.
 */
package com.mivorio.dev86290.app230919;

/**
 * Builds a PlaylistResult; a field that is not given, or given as null, stays empty.
 */
final class PlaylistResultBuilder {
    /**
     * Every field starts as an empty string, so a field that is never set builds as empty rather
     * than null; the fields are package-visible because PlaylistResult's constructor reads them.
     */
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";
    String url = "";

    /**
     * Maps only null to an empty string; any other value, including a blank one, is kept exactly
     * as given.
     */
    private static String orEmpty(final String value) {
        return value == null ? "" : value;
    }

    PlaylistResultBuilder title(final String value) {
        title = orEmpty(value);
        return this;
    }

    PlaylistResultBuilder artist(final String value) {
        artist = orEmpty(value);
        return this;
    }

    PlaylistResultBuilder album(final String value) {
        album = orEmpty(value);
        return this;
    }

    PlaylistResultBuilder year(final String value) {
        year = orEmpty(value);
        return this;
    }

    PlaylistResultBuilder duration(final String value) {
        duration = orEmpty(value);
        return this;
    }

    PlaylistResultBuilder genre(final String value) {
        genre = orEmpty(value);
        return this;
    }

    PlaylistResultBuilder url(final String value) {
        url = orEmpty(value);
        return this;
    }

    /**
     * Each call creates a new result from the current fields, so one builder can produce several
     * results, and later setter calls affect only later builds.
     */
    PlaylistResult build() {
        return new PlaylistResult(this);
    }
}
