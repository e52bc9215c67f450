/*
 * Stand-in for Volley's image cache type under the shrunk name that the app calls
 * (com.android.volley.toolbox.r): a(String) gets a bitmap, a(String, Bitmap) puts one. It is the
 * served ImageLoader.ImageCache, so that the served ImageLoader takes an implementation of it.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public interface r extends ImageLoader.ImageCache {
    Bitmap a(String url);

    void a(String url, Bitmap bitmap);

    @Override
    default Bitmap getBitmap(final String url) {
        return a(url);
    }

    @Override
    default void putBitmap(final String url, final Bitmap bitmap) {
        a(url, bitmap);
    }
}
