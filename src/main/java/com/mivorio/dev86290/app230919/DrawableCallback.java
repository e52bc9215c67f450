/*
 * Receives a loaded drawable. IconLoaderTask invokes it through the loader's Handler.
 */
package com.mivorio.dev86290.app230919;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    void onDrawableLoaded(Drawable drawable);
}
