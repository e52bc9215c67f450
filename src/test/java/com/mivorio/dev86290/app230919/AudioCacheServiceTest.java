/*
 * Robolectric tests that bind AudioCacheService in the test application, drive downloads, cancels,
 * deletes and cache saves, and check the results through both the service's getters and the
 * broadcasts it sends. setUp calls Host.start first, then registers one receiver that records
 * every cache and downloader broadcast in events under a short name, and binds only after that, so
 * no broadcast sent during binding is missed. The tests wait with Host.runUntil or Host.idle, or
 * by idling the main looper directly, because the download work does not finish inside the calls
 * that start it.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import androidhost.Host;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Every action and extra name the app uses begins with this prefix; the receiver strips it off
     * to keep event names short.
     */
    static final String PREFIX = "com.mivorio.dev86290.app230919.";
    static final String EPISODE = "http://cache.example.com/episode.mp3";

    final Application app = RuntimeEnvironment.getApplication();
    /** What the app broadcast, as "AudioCache.DOWNLOADED", "FileDownloader.PROGRESS", "STATUS_QUEUED". */
    final List<String> events = new CopyOnWriteArrayList<>();
    AudioCacheService service;
    /**
     * Kept so that savedMapIsLoadedByANewService can unbind before it stops the service.
     */
    ServiceConnection connection;

    @Before
    public void setUp() throws Exception {
        Host.start();
        final IntentFilter filter = new IntentFilter();
        // Each listed name gets PREFIX in front of it, so the filter matches the app's full action
        // strings.
        for (final String action : new String[] {"AudioCache.broadcast.STATUS_CHANGE",
                "AudioCache.broadcast.DOWNLOADING", "AudioCache.broadcast.DOWNLOADED",
                "AudioCache.broadcast.ALREADY_IN_CACHE", "AudioCache.broadcast.DELETED",
                "AudioCache.broadcast.ERROR", "AudioCache.broadcast.SAVED",
                "AudioCache.broadcast.LOADED", "AudioCacheSaver.broadcast.SAVED",
                "FileDownloader.broadcast.PROGRESS",
                "FileDownloader.broadcast.CANCELLED"}) {
            filter.addAction(PREFIX + action);
        }
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Example: PREFIX plus "FileDownloader.broadcast.CANCELLED" loses the prefix, and
                // then ".broadcast", which leaves "FileDownloader.CANCELLED".
                final String action = intent.getAction().substring(PREFIX.length());
                // All status changes share one action and differ only in their STATUS extra, so
                // the status name is what gets recorded.
                events.add(action.endsWith("STATUS_CHANGE")
                        ? "STATUS_" + intent.getStringExtra(PREFIX + "extra.STATUS")
                        : action.replace(".broadcast", ""));
            }
        }, filter);
        service = bind();
    }

    /**
     * Binds with BIND_AUTO_CREATE, which creates the service if it is not running, then waits up
     * to 5 seconds for the binder. bound is a one-slot array because the anonymous connection can
     * only write through an effectively final variable.
     */
    AudioCacheService bind() {
        final AudioCacheService[] bound = new AudioCacheService[1];
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder binder) {
                // The binder is the service's LocalBinder, so the test gets the service instance
                // itself and calls its methods directly.
                bound[0] = (AudioCacheService) ((LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
            }
        };
        app.bindService(new Intent(app, AudioCacheService.class), connection, Context.BIND_AUTO_CREATE);
        Host.runUntil(() -> bound[0] != null, 5000);
        return bound[0];
    }

    void awaitEvent(final String event) {
        Host.runUntil(() -> events.contains(event), 10000);
    }

    @Test
    public void boundDownloadIsQueuedThenDownloadedToDisk() {
        // Status is already QUEUED right after download returns, before any looper has run.
        assertTrue(service.download(EPISODE, false, false));
        assertEquals(CacheStatus.QUEUED, service.getStatus(EPISODE));
        awaitEvent("AudioCache.DOWNLOADED");
        // The first broadcast of all must be the QUEUED status, and DOWNLOADING must come before
        // DOWNLOADED.
        assertEquals("STATUS_QUEUED", events.get(0));
        assertTrue(events.indexOf("STATUS_DOWNLOADING") < events.indexOf("STATUS_DOWNLOADED"));
        assertTrue(events.contains("AudioCache.DOWNLOADING") && events.contains("FileDownloader.PROGRESS"));
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(EPISODE));
        assertTrue(service.isCached(EPISODE));
        assertEquals(12288, new File(service.getPath(EPISODE)).length());
    }

    @Test
    public void downloadIntentDownloadsAndASecondOneFindsTheFileCached() throws Exception {
        // Uses the route from outside the app: the DOWNLOAD action with the address in FROM_URI,
        // sent through startService instead of a bound call.
        final Intent download = new Intent(PREFIX + "AudioCache.action.DOWNLOAD");
        download.putExtra(PREFIX + "extra.FROM_URI", EPISODE);
        app.startService(download);
        awaitEvent("AudioCache.DOWNLOADED");
        assertTrue(events.contains("STATUS_QUEUED") && events.contains("FileDownloader.PROGRESS"));
        assertTrue(new File(service.getPath(EPISODE)).isFile());
        // A second identical request finds the file, answers ALREADY_IN_CACHE and leaves the
        // status at READY instead of downloading again.
        app.startService(download);
        awaitEvent("AudioCache.ALREADY_IN_CACHE");
        assertEquals(CacheStatus.READY, service.getStatus(EPISODE));

        // with OVERWRITE the file in the cache is downloaded anew
        final File file = new File(service.getPath(EPISODE));
        // Replaces the cached file with an empty one, so the 12288-byte length at the end shows
        // that the OVERWRITE request wrote it again.
        assertTrue(file.delete() && file.createNewFile());
        // Cleared so that awaitEvent waits for the new DOWNLOADED and not the one from the first
        // request.
        events.clear();
        app.startService(download.putExtra(PREFIX + "extra.OVERWRITE", true));
        awaitEvent("AudioCache.DOWNLOADED");
        assertEquals(12288, file.length());
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoFile() {
        Host.chunkDelayMillis = 500;
        service.download(EPISODE, false, false);
        // Host.idle() would wait for the download's own looper: run the main looper alone
        final long end = System.currentTimeMillis() + 10000;
        // Loops until the status is DOWNLOADING and a progress broadcast has arrived, and fails
        // the test after 10 seconds; the yield lets other threads run between main-looper passes.
        while (service.getStatus(EPISODE) != CacheStatus.DOWNLOADING
                || !events.contains("FileDownloader.PROGRESS")) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        service.cancelDownload(EPISODE);
        shadowOf(Looper.getMainLooper()).idle();
        awaitEvent("FileDownloader.CANCELLED");
        assertTrue(events.contains("STATUS_CANCELLED"));
        final File file = new File(service.getPath(EPISODE));
        // Lets the remaining work finish before checking that no file was left and that no
        // DOWNLOADED was sent.
        Host.idle();
        assertFalse(file.exists() || events.contains("AudioCache.DOWNLOADED"));
    }

    @Test
    public void cancelOfAQueuedDownloadSkipsItWhileTheRunningOneEnds() {
        final String queued = "http://podcast.example.com/podcast3417/episode1.mp3";
        Host.chunkDelayMillis = 200;
        // EPISODE is requested first and the second address after it; the CANCEL intent names only
        // the second one.
        service.download(EPISODE, false, false);
        service.download(queued, false, false);
        app.startService(new Intent(PREFIX + "FileDownloader.action.CANCEL").putExtra(PREFIX + "extra.FROM_URI", queued));
        Host.runUntil(() -> service.getStatus(queued) == CacheStatus.CANCELLED, 10000);
        // The first download must still end as DOWNLOADED, while the cancelled one leaves no file
        // and sends no ERROR broadcast.
        assertEquals(CacheStatus.DOWNLOADED, service.getStatus(EPISODE));
        assertFalse(events.contains("AudioCache.ERROR") || new File(service.getPath(queued)).exists());
    }

    @Test
    public void refusedMimeTypeAndMissingFileAnswerError() {
        final String page = "http://cache.example.com/page.html";
        final String missing = "http://cache.example.com/missing.mp3";
        // One address is refused for its MIME type and the other is missing; both must end in
        // ERROR with no file and no cache entry.
        service.download(page, false, false);
        service.download(missing, false, false);
        Host.runUntil(() -> service.getStatus(page) == CacheStatus.ERROR
                && service.getStatus(missing) == CacheStatus.ERROR, 10000);
        assertTrue(events.contains("AudioCache.ERROR"));
        assertFalse(new File(service.getPath(page)).exists());
        assertFalse(service.isCached(page) || service.isCached(missing));
    }

    @Test
    public void deleteRemovesTheDownloadedFile() {
        service.download(EPISODE, false, false);
        awaitEvent("AudioCache.DOWNLOADED");
        final File file = new File(service.getPath(EPISODE));
        assertTrue(service.deleteItem(EPISODE));
        awaitEvent("AudioCache.DELETED");
        // After DELETED the item's status goes back to READY, not NONE, even though nothing is
        // cached any more.
        assertFalse(file.exists());
        assertFalse(service.isCached(EPISODE));
        assertEquals(CacheStatus.READY, service.getStatus(EPISODE));
    }

    @Test
    public void savedMapIsLoadedByANewService() {
        // Switches to a named cache file and waits for it to load, so the state set below is
        // written into that file.
        service.switchCacheFile("test_cache.dat");
        awaitEvent("AudioCache.LOADED");
        // Position 4000 and status PAUSED are the values the second service must read back.
        service.setSavedPositionAndStatus(EPISODE, 4000, CacheStatus.PAUSED);
        service.saveCache("test_cache.dat");
        awaitEvent("AudioCache.SAVED");
        events.clear();
        // Unbinding first lets stopService end the service, because a service still bound with
        // BIND_AUTO_CREATE is not destroyed by stopService; its teardown sends
        // AudioCacheSaver.SAVED.
        app.unbindService(connection);
        assertTrue(app.stopService(new Intent(app, AudioCacheService.class)));
        awaitEvent("AudioCacheSaver.SAVED");
        final AudioCacheService second = bind();
        // The new instance must start with NONE and only learn the episode's state after loading
        // the same file.
        assertFalse(second == service);
        assertEquals(CacheStatus.NONE, second.getStatus(EPISODE));
        second.switchCacheFile("test_cache.dat");
        awaitEvent("AudioCache.LOADED");
        assertEquals(CacheStatus.PAUSED, second.getStatus(EPISODE));
        assertEquals(4000, second.getSavedPosition(EPISODE));
    }
}
