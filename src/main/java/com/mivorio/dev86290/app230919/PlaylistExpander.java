/*
 * Builds a Playlist in one blocking call. It first turns the four parallel resource arrays into
 * tracks, then opens an HTTP connection to source and parses its RSS items into more tracks. The
 * volatile flags report progress to other threads. cancel, which may be called from another
 * thread, sets the flag and disconnects the open connection so that a blocked read fails. Because
 * build does network I/O, it must not run on Android's main thread.
 */
package com.mivorio.dev86290.app230919;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds the expanded episode list of a podcast: the tracks of its four resource arrays, then the
 * episodes of the RSS 2.0 feed that its source names, fetched over HTTP. A file in the files array
 * is a URL, a file:// or android.resource:// URI, or else the path of an asset.
 */
public final class PlaylistExpander {
    private final String id;
    private final String name;
    private String identifier = "";
    private String title = "";
    private String source = "";
    private String type = "";
    /**
     * The four arrays are parallel, with entry i of each describing one track, so titles,
     * descriptions and types must be at least as long as files.
     */
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    private volatile boolean running;
    private volatile boolean complete;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public PlaylistExpander(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    public PlaylistExpander withId(final String identifier) {
        this.identifier = identifier;
        return this;
    }

    public PlaylistExpander withTitle(final String title) {
        this.title = title;
        return this;
    }

    /** The URL of the podcast's feed. */
    public PlaylistExpander withSource(final String source) {
        this.source = source;
        return this;
    }

    public PlaylistExpander withType(final String type) {
        this.type = type;
        return this;
    }

    /** The bundled tracks: their files, titles, descriptions and track types (a TrackType name). */
    public PlaylistExpander withResources(final String[] files, final String[] titles, final String[] descriptions,
            final String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Stops the fetch; build() then gives null. */
    public void cancel() {
        cancelled = true;
        // Copies the field into a local first, because build may set it to null between the check
        // and the call.
        final HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    /** Fetches the feed and gives the expanded playlist, or null when cancelled or the feed can't be read. */
    public Playlist build() {
        running = true;
        final Playlist playlist = new Playlist();
        playlist.id = id;
        playlist.name = name;
        playlist.identifier = identifier;
        playlist.title = title;
        playlist.source = source;
        playlist.type = type;
        for (int i = 0; i < files.length; i++) {
            final AudioItemBuilder track = new AudioItemBuilder();
            track.uri = files[i];
            // Any other scheme, such as http, keeps whatever sourceType the builder starts with.
            if (files[i].startsWith("file://")) {
                track.sourceType = SourceType.FILE;
            } else if (files[i].startsWith("android.resource://")) {
                track.sourceType = SourceType.RESOURCE;
            } else if (!files[i].contains("://")) {
                track.sourceType = SourceType.ASSET;
            }
            track.id = files[i];
            track.title = titles[i];
            track.description = descriptions[i];
            // valueOf throws IllegalArgumentException for a name that is not a TrackType; this
            // runs outside the try below, so the exception leaves build.
            track.trackType = TrackType.valueOf(types[i]);
            track.album = title;
            playlist.items.add(track.build());
        }
        // The bundled tracks are already in the playlist, but build returns null unless the feed
        // is read, so they are only delivered together with a readable feed.
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            try (InputStream in = connection.getInputStream()) {
                readFeed(in, playlist);
            }
            // A cancel during the read makes readFeed stop early without an error, so cancelled
            // must be checked again here.
            complete = !cancelled;
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so a later cancel finds no connection to disconnect and
            // isRunning reports false.
            connection = null;
            running = false;
        }
        return complete ? playlist : null;
    }

    /** Adds an episode for each item of the feed that has an enclosure. */
    private void readFeed(final InputStream in, final Playlist playlist) throws IOException, XmlPullParserException {
        final XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, prefixed names such as itunes:author arrive as one literal tag
        // name, which the string comparisons below rely on.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        // Holds the first title seen outside any item, which becomes each later episode's album
        // and default artist.
        String channel = "";
        AudioItemBuilder episode = null;
        // The loop also ends as soon as cancel is set, checked once per parser event.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && !cancelled; event = parser.next()) {
            final String tag = parser.getName();
            // An item is kept only if it had an enclosure URL; without a guid, its id falls back
            // to that URL.
            if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
                if (episode.uri.length() > 0) {
                    if (episode.id.length() == 0) {
                        episode.id = episode.uri;
                    }
                    playlist.items.add(episode.build());
                }
                episode = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if ("item".equals(tag)) {
                episode = new AudioItemBuilder();
                episode.album = channel;
                episode.artist = channel;
            } else if (episode == null) {
                if ("title".equals(tag) && channel.length() == 0) {
                    channel = parser.nextText().trim();
                }
            } else if ("enclosure".equals(tag)) {
                final String url = parser.getAttributeValue(null, "url");
                // A missing url attribute gives an empty URI, and the item is then dropped at its
                // end tag.
                episode.uri = url == null ? "" : url;
            } else if ("title".equals(tag)) {
                episode.title = parser.nextText().trim();
            } else if ("description".equals(tag)) {
                episode.description = parser.nextText().trim();
            } else if ("pubDate".equals(tag)) {
                episode.date = parser.nextText().trim();
            } else if ("guid".equals(tag)) {
                episode.id = parser.nextText().trim();
            } else if ("itunes:author".equals(tag)) {
                episode.artist = parser.nextText().trim();
            } else if ("itunes:duration".equals(tag)) {
                episode.duration = parseDuration(parser.nextText().trim());
            }
        }
    }

    /** An itunes:duration, "h:mm:ss", "m:ss" or seconds, in seconds; 0 when unreadable. */
    private static int parseDuration(final String text) {
        // Each colon-separated part multiplies the total so far by 60: "1:02:03" gives
        // (1*60+2)*60+3 = 3723, and "90" gives 90. A non-numeric or empty part makes parseInt
        // throw, and the result is 0.
        int seconds = 0;
        try {
            for (final String part : text.split(":")) {
                seconds = seconds * 60 + Integer.parseInt(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}
