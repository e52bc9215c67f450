/*
 * Holds the state for loading icons from the activity_icons array resource on a worker thread.
 * That state is a pending request list, a cache, a Handler for delivery, and weak references to
 * the context and the TypedArray. IconLoaderTask drains the list as loaderThread's Runnable. The
 * TypedArray is held only weakly, so when it has been collected the task calls reloadIcons to
 * obtain it again.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader
{
    /**
     * new Handler() binds to the looper of the thread that constructs the loader, so results
     * posted to it run on that thread.
     */
    final Handler handler = new Handler();
    final ArrayList pendingRequests;
    final IconLoaderTask loaderTask = new IconLoaderTask(this);
    WeakReference contextRef = null;
    WeakReference iconArrayRef = null;
    final IconCache iconCache;
    private int iconArrayResId = 0;
    Thread loaderThread;

    IconLoader(IconCache iconCache, Context context)
    {
        this.loaderThread = new Thread(this.loaderTask);

        this.pendingRequests = new ArrayList();

        this.iconCache = iconCache;
        this.iconArrayResId = R.array.activity_icons;
        this.contextRef = new WeakReference(context);
        Resources res = context.getResources();
        if (res != null) {
            this.iconArrayRef = new WeakReference(res.obtainTypedArray(this.iconArrayResId));
        }

    }

    public final void recycleIcons()
    {
        if (this.iconArrayRef != null)
        {
            TypedArray iconArr = (TypedArray)this.iconArrayRef.get();
            if (iconArr != null)
            {
                iconArr.recycle();
            }
        }
    }

    /**
     * Recycles the current array before obtaining a new one. With null resources the old array is
     * recycled, but the reference to it is kept.
     */
    public final void reloadIcons(Resources res)
    {
        recycleIcons();
        if (res != null) {
            this.iconArrayRef = new WeakReference(res.obtainTypedArray(this.iconArrayResId));
        }
    }
}
