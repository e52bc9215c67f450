/*
 * Keeps one process-wide in-memory cache of decoded bitmaps for Volley's ImageLoader, measured in
 * kilobytes and capped at a quarter of the heap limit. Bitmaps with a side of 2048 pixels or more
 * are shrunk before they are stored.
 */
package com.mivorio.dev86290.app230919;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private static BitmapLruCache instance = null;

    /**
     * Example: a heap limit of 268435456 bytes gives 262144 KB, and a quarter of that is a cap of
     * 65536 KB.
     */
    private BitmapLruCache() {
        // Use 1/4th of the available memory for this memory cache.
        this((int) (Runtime.getRuntime().maxMemory() / 1024L) / 4);
    }

    private BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    public static Bitmap scaleIfTooLarge(Bitmap bitmap) {
        // check incoming bitmaps to ensure they aren't too large
        if (bitmap != null && (bitmap.getHeight() >= 2048 ||
                bitmap.getWidth() >= 2048)) {
            // The result is always 1024 by 1024, whatever the original aspect ratio; if scaling
            // returns null, the original bitmap is kept.
            Bitmap sizedBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, true);
            if (sizedBitmap != null) {
                bitmap = sizedBitmap;
            }
        }
        return bitmap;
    }

    public static BitmapLruCache getInstance() {
        if (instance == null) {
            // Double check synchronization to avoid thread contention
            synchronized (BitmapLruCache.class) {
                if (instance == null) {
                    instance = new BitmapLruCache();
                }
            }
        }
        return instance;
    }

    @Override
    protected final int sizeOf(String key, Bitmap bitmap) {
        // The cost is in KB, the same unit as the cap: a 1024 by 1024 ARGB_8888 bitmap has 4096
        // row bytes, so 4096 * 1024 / 1024 = 4096 KB.
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    @Override
    public final Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public final void putBitmap(String key, Bitmap bitmap) {
        Bitmap sizedBitmap = scaleIfTooLarge(bitmap);
        // LruCache rejects null values, so a null bitmap is never stored; the second scale call
        // leaves an already-shrunk bitmap unchanged.
        if (sizedBitmap != null) {
            put(key, scaleIfTooLarge(sizedBitmap));
        }
    }
}
