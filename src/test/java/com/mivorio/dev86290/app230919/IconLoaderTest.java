/*
 * Checks that IconLoader's worker thread works through its queued requests and caches the icons it
 * loads. Each icon is then handed to its view on the main looper, but only while the view's tag
 * still names the requested index.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconLoaderTest {
    @Test
    public void requestDeliversTheIconToTheViewWhoseTagMatchesAndCachesIt() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final LruIconCache cache = new LruIconCache(context);
        final IconLoader loader = new IconLoader(cache, context);
        final ImageView shown = new ImageView(context);
        shown.setTag(1);
        // A reused row now shows another activity: the second request, served from the cache,
        // leaves it alone.
        final ImageView reused = new ImageView(context);
        reused.setTag(0);
        // All requests are queued before the thread starts, so it works through them and ends,
        // letting join return.
        loader.pendingRequests.add(request(loader, 1, shown));
        loader.pendingRequests.add(request(loader, 1, reused));
        loader.pendingRequests.add(request(loader, 2, new ImageView(context)));

        loader.loaderThread.start();
        loader.loaderThread.join();
        // Drawables reach the views through the main looper, so it is idled once the thread has
        // ended.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shown.getDrawable());
        // Delivering the icon clears the matched view's tag, while the reused view keeps its tag
        // of 0 and gets no drawable.
        assertNull(shown.getTag());
        assertNull(reused.getDrawable());
        assertEquals(0, reused.getTag());
        assertTrue(cache.hasIcon(1));
        // Index 2 leaves nothing in the cache.
        assertTrue(!cache.hasIcon(2));
    }

    private static IconRequest request(final IconLoader loader, final int index, final ImageView view) {
        final IconRequest request = new IconRequest(loader);
        request.index = index;
        // The callback holds the index that is matched against the view's tag.
        request.callback = new ImageViewDrawableCallback(view, index);
        return request;
    }
}
