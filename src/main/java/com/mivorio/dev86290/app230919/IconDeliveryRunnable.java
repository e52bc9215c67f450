/*
 * Posted to the loader's Handler after a fresh decode to pass the drawable to the request's
 * callback. Delivery is skipped when the request has no callback.
 */
package com.mivorio.dev86290.app230919;

import android.graphics.drawable.Drawable;

final class IconDeliveryRunnable
        implements Runnable
{
    final Drawable drawable;
    final IconRequest request;
    final IconLoaderTask loaderTask;

    IconDeliveryRunnable(IconLoaderTask loaderTask, IconRequest request,
                         Drawable drawable)
    {
        this.loaderTask = loaderTask;
        this.request = request;
        this.drawable = drawable;
    }

    public final void run()
    {
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(this.drawable);
        }
    }
}
