/*
 * Tries a fixed list of date patterns in order and returns the first successful parse, or null
 * when none fits.
 */
package com.mivorio.dev86290.app230919;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of RSS feeds (RFC 822, with or without the day's name and the seconds).
 */
final class DateParser {
    /**
     * Order matters, because the first pattern that parses wins. For example, "Tue, 5 Mar 2013
     * 10:00:00 +0000" matches the first pattern, while "2013-03-05" falls through to the last.
     */
    private static final String[] PATTERNS = {
        "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm:ss Z",
        "d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm zzz", "yyyy-MM-dd"
    };

    private DateParser() {
    }

    /** The date, or null when the text is in none of the patterns. */
    static Date parse(final String text) {
        // Null text skips the loop and yields null.
        if (text != null) {
            for (final String pattern : PATTERNS) {
                try {
                    // A new formatter per pattern keeps this safe to call from any thread, since
                    // SimpleDateFormat is not thread-safe. Locale.US makes English day and month
                    // names parse on any device. DateFormat.parse reads from the start and may
                    // leave trailing text unread.
                    return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        return null;
    }
}
