package com.mivorio.dev86290.app230919;

import android.graphics.Bitmap;

/**
 * LRU bitmap cache measured in kilobytes and shared through a single instance.
 */
public class BitmapLruCache extends android.support.v4.c.c implements com.android.volley.toolbox.r {
    private static BitmapLruCache instance = null;

    /**
     * For example, a 256 MB heap limit gives 262,144 KB, so the cache holds 65,536 KB.
     */
    private BitmapLruCache() {
        // Use 1/4th of the available memory for this memory cache.
        this((int) (Runtime.getRuntime().maxMemory() / 1024L) / 4);
    }

    private BitmapLruCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    /**
     * Bitmaps 2048 px or more on either side are scaled to exactly 1024x1024, so aspect ratio is
     * not kept. Smaller or null bitmaps pass through unchanged.
     */
    public static Bitmap scaleIfTooLarge(Bitmap bitmap) {
        // check incoming bitmaps to ensure they aren't too large
        if (bitmap != null && (bitmap.getHeight() >= 2048 ||
                bitmap.getWidth() >= 2048)) {
            String message = "scaleBitmapIfNecessary Bitmap too big!: " + bitmap;
            Bitmap sizedBitmap = Bitmap.createScaledBitmap(bitmap, 1024, 1024, true);
            if (sizedBitmap == null) {
                String nullMessage = "sizedBitmap == null: " + sizedBitmap;
            } else {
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
    protected final int b(Object value) {
        Bitmap bitmap = (Bitmap) value;
        return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
    }

    @Override
    public final Bitmap a(String key) {
        return (Bitmap) a((Object) key);
    }

    @Override
    public final void a(String key, Bitmap bitmap) {
        Bitmap sizedBitmap = scaleIfTooLarge(bitmap);
        if (sizedBitmap != null) {
            a((Object) key, (Object) scaleIfTooLarge(sizedBitmap));
        }
    }
}
