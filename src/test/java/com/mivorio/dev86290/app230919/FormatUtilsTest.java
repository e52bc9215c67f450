/*
 * Checks the text that FormatUtils and DateParser give for times, sizes, progress and feed dates.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import org.junit.Test;

/** Times, sizes and feed dates as the screens show them. */
public class FormatUtilsTest {
    @Test
    public void timesAndSizesPickTheirForm() {
        assertEquals("0:05", FormatUtils.formatSeconds(5));
        // 3665000 ms is 1 h 1 min 5 s, so the hour field appears, while 5 s alone shows as 0:05.
        assertEquals("1:01:05", FormatUtils.formatMillis(3665000));
        // 30 of 120 is a quarter.
        assertEquals("25%", FormatUtils.formatPercent(30, 120));
        assertEquals("512.0 B", FormatUtils.formatSize(512, "%.1f %s"));
        // 1572864 is 1.5 times 1048576; 512 stays in bytes.
        assertEquals("1.5 MB", FormatUtils.formatSize(1572864, "%.1f %s"));
        assertEquals("0.5 of 1.0 MB", FormatUtils.formatProgress(524288, 1048576, "%.1f of %.1f %s"));
        // 5000000000 is beyond the int range, so it is capped.
        assertEquals(Integer.MAX_VALUE, FormatUtils.toProgressValue(5000000000L));
    }

    @Test
    public void feedDatesAreReadInEitherZoneForm() {
        final Date date = DateParser.parse("Tue, 05 Sep 2023 08:00:00 +0000");
        assertEquals(1693900800000L, date.getTime());
        // +0000 and GMT give the same instant; text that is not a date, and null, give null.
        assertEquals(date, DateParser.parse("05 Sep 2023 08:00:00 GMT"));
        assertNull(DateParser.parse("yesterday"));
        assertNull(DateParser.parse(null));
    }
}
