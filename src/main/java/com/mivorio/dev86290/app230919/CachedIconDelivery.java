/*
 * Runs on the loader's Handler to deliver an icon that was cached. It reads the cache again at run
 * time, so an entry evicted in the meantime is skipped rather than delivered as null.
 */
package com.mivorio.dev86290.app230919;

import android.graphics.drawable.Drawable;

final class CachedIconDelivery
        implements Runnable
{
    final IconRequest request;
    final IconLoaderTask loaderTask;

    CachedIconDelivery(IconLoaderTask loaderTask, IconRequest request)
    {
        this.loaderTask = loaderTask;
        this.request = request;
    }

    public final void run()
    {
        if (this.request.callback != null)
        {
            Drawable drawable = this.loaderTask.loader.iconCache.getIcon(this.request.index);
            if (drawable != null) {
                this.request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
