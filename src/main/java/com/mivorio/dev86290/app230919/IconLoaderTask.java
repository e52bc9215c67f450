/*
 * Worker loop that takes IconRequests from the loader's list one at a time. For a cached icon it
 * posts a delivery. Otherwise it decodes the drawable from the icon TypedArray, stores it in the
 * cache and posts it. Results reach callbacks only through the loader's Handler. A missing
 * context, an array that cannot be reloaded, an out-of-range index or a missing resource drops the
 * request without calling back.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask
        implements Runnable
{
    final IconLoader loader;

    IconLoaderTask(IconLoader iconLoader)
    {
        this.loader = iconLoader;
    }

    public final void run()
    {
        // Locks on the task, so a second thread running the same task waits rather than draining
        // the list at the same time.
        synchronized (this)
        {
            while (this.loader.pendingRequests.size() > 0)
            {
                // Requests are taken from the front, so they are served in the order they were
                // added.
                IconRequest request = (IconRequest)this.loader.pendingRequests.remove(0);
                if (request != null)
                {
                    // Both checks are needed. With LruIconCache, hasIcon only means a bitmap is
                    // stored, and getIcon also needs a live context to build the drawable.
                    if ((this.loader.iconCache.hasIcon(request.index)) && (this.loader.iconCache.getIcon(request.index) != null))
                    {
                        this.loader.handler.post(new CachedIconDelivery(this, request));
                    }
                    else
                    {
                        TypedArray iconArr = null;
                        Context context = null;
                        if (this.loader.contextRef != null)
                        {
                            context = (Context)this.loader.contextRef.get();
                        }
                        if (this.loader.iconArrayRef != null)
                        {
                            iconArr = (TypedArray)this.loader.iconArrayRef.get();
                        }
                        // Reloads only when the weak array reference has been cleared and a
                        // context is still available.
                        if ((iconArr == null) && (context != null))
                        {
                            this.loader.reloadIcons(context.getResources());
                            if (this.loader.iconArrayRef != null) {
                                iconArr = (TypedArray)this.loader.iconArrayRef.get();
                            }
                        }
                        // The index must be from 0 to array length minus 1 and below 16777215. For
                        // example, index 20 on a 16-entry array is dropped.
                        if ((context != null) && (iconArr != null) && (request != null) && (request.index >= 0) && (request.index < 16777215) && (request.index < iconArr.length()))
                        {
                            try
                            {
                                // A NotFoundException from this lookup is caught, which drops only
                                // this request.
                                Drawable drawable = iconArr.getDrawable(request.index);
                                if (drawable != null)
                                {
                                    this.loader.iconCache.putIcon(request.index, drawable);
                                    this.loader.handler.post(new IconDeliveryRunnable(this, request, drawable));
                                }
                            }
                            catch (Resources.NotFoundException ignored) {}
                        }
                    }
                }
            }
        }

    }
}
