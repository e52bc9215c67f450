/*
 * Checks that ShoutcastInfoTask turns a stream's ICY headers into a StreamInfo, both through
 * execute with a callback and through a direct read. The responses come from what Host serves for
 * example.com addresses.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidhost.Host;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoutcastInfoTaskTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void icyHeadersGiveTheStreamInformation() {
        final AtomicReference<StreamInfo> result = new AtomicReference<>();
        new ShoutcastInfoTask(result::set).execute("http://player.example.com/stream");
        // runUntil idles the loopers between checks until the callback has set a result, and fails
        // after 10 seconds.
        Host.runUntil(() -> result.get() != null, 10000);
        final StreamInfo info = result.get();
        assertTrue(info.isOnline());
        assertEquals("http://player.example.com/stream", info.getStreamUrl());
        assertEquals("Radio 3417", info.getName());
        assertEquals("Talk", info.getGenre());
        assertEquals("128", info.getBitrate());
    }

    @Test
    public void redirectPointsOnAndNoServerGivesEmpty() {
        final StreamInfo redirect = ShoutcastInfoTask.read("http://player.example.com/listen");
        // The served response for /listen is a redirect, so the result is not online, but its
        // stream URL carries the redirect's target.
        assertFalse(redirect.isOnline());
        assertEquals("http://player.example.com/radio.pls", redirect.getStreamUrl());
        assertSame(StreamInfo.empty(), ShoutcastInfoTask.read("http://127.0.0.1:1/stream"));
    }
}
