/*
 * Sets a loaded drawable on an ImageView only if the view still carries the Integer tag given at
 * construction. This guards against a view that has since been reused for another request. The tag
 * is cleared on success. The view is held through a soft reference, so the callback does not keep
 * it alive.
 */
package com.mivorio.dev86290.app230919;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableCallback
        implements DrawableCallback
{

    private final SoftReference imageViewRef;
    private final int requestTag;

    public ImageViewDrawableCallback(ImageView imageView, int requestTag)
    {
        this.imageViewRef = new SoftReference(imageView);
        this.requestTag = requestTag;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable)
    {
        ImageView imageView = (ImageView)this.imageViewRef.get();
        if (imageView != null)
        {
            Object tag = imageView.getTag();
            if ((tag != null) && ((tag instanceof Integer)))
            {
                Integer tagInt = (Integer)tag;
                if (tagInt == this.requestTag)
                {
                    imageView.setTag(null);
                    imageView.setImageDrawable(drawable);
                }
            }
        }
    }
}
