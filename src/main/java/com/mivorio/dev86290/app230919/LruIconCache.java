/*
 * Icon cache backed by a Picasso LruCache of bitmaps keyed by the index as a decimal string, so 12
 * becomes "12". putIcon turns any drawable into a bitmap. getIcon wraps the bitmap in a new
 * BitmapDrawable using the context's resources. Only pixels are stored, and each read returns a
 * new drawable.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache
        implements IconCache
{

    private final LruCache cache;
    private WeakReference contextRef = null;

    public LruIconCache(Context context) {
        this.cache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getIcon(int index)   {
        // Returns null when the bitmap is missing or the weakly held context has been collected,
        // even when hasIcon reports the bitmap present.
        Bitmap bitmap = this.cache.get(Integer.toString(index));
        Resources resources = null;
        if (this.contextRef != null)
        {
            Context context = (Context)this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        Drawable drawable = null;
        if ((bitmap != null) && (resources != null)) {
            drawable = new BitmapDrawable(resources, bitmap);
        }
        return drawable;
    }

    @Override
    public final void putIcon(int index, Drawable drawable)   {
        Bitmap bitmap = null;
        if ((drawable instanceof BitmapDrawable))
        {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        else
        {
            // Drawables that are not BitmapDrawables are rasterised at their intrinsic size. A
            // size of -1 or 0, as for a plain color, becomes 1 so createBitmap gets valid
            // dimensions, so a color drawable yields a 1x1 bitmap.
            int width = drawable.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        if (bitmap != null) {
            this.cache.set(Integer.toString(index), bitmap);
        }

    }

    @Override
    public final boolean hasIcon(int index) {
        return this.cache.get(Integer.toString(index)) != null;
    }
}
