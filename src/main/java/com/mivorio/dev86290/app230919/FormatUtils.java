/*
 * Formats play times, percentages and byte counts for display. The time and percent formats use
 * Locale.US. formatProgress and formatSize pass doubles to a caller's pattern without a locale, so
 * decimals follow the device locale. unitOf picks the byte unit for both of those methods.
 */
package com.mivorio.dev86290.app230919;

import java.util.Locale;

/**
 * Formats play times, percentages and byte counts for the screens.
 */
final class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private FormatUtils() {
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    static String formatSeconds(final long seconds) {
        // Example: 3725 s gives h 1, m 2, s 5, which formats as "1:02:05"; 125 s gives "2:05".
        final long h = seconds / 3600;
        final long m = seconds / 60 % 60;
        final long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }

    static String formatMillis(final long millis) {
        // Truncates, so 1999 ms shows as "0:01".
        return formatSeconds(millis / 1000);
    }

    /** How much of total part is, as "42%". */
    static String formatPercent(final long part, final long total) {
        // Integer division truncates: part 1 of total 3 shows "33%"; a total of 0 or less shows
        // "0%".
        return String.format(Locale.US, "%d%%", total > 0 ? part * 100 / total : 0);
    }

    /** The pattern gets done and total in the unit that suits total, then the unit's name. */
    static String formatProgress(final long done, final long total, final String pattern) {
        final int unit = unitOf(total);
        // Both values are scaled by total's unit, so the pattern needs two float slots and a
        // string slot, e.g. "%.1f/%.1f %s". With done 1536 and total 3145728 this gives 0.0, 3.0
        // and "MB".
        return String.format(pattern, done / Math.pow(1024, unit), total / Math.pow(1024, unit), UNITS[unit]);
    }

    /** The pattern gets the size in the unit that suits it, then the unit's name. */
    static String formatSize(final long bytes, final String pattern) {
        final int unit = unitOf(bytes);
        // The pattern needs one float slot and one string slot, e.g. "%.1f %s" for 1536 bytes
        // gives "1.5 KB".
        return String.format(pattern, bytes / Math.pow(1024, unit), UNITS[unit]);
    }

    private static int unitOf(long bytes) {
        int unit = 0;
        // Divides until below 1024, stopping at TB: 1023 gives 0 (B), 1536 gives 1 (KB), and
        // negative values stay at 0.
        while (bytes >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return unit;
    }

    /** A byte count as a ProgressBar value, capped at the largest int. */
    static int toProgressValue(final long value) {
        // Only the top is capped; negative values pass through unchanged.
        return (int) Math.min(value, Integer.MAX_VALUE);
    }
}
