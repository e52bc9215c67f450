/*
 * Stores and returns drawables keyed by an integer icon index.
 */
package com.mivorio.dev86290.app230919;

import android.graphics.drawable.Drawable;

public interface IconCache
{
    Drawable getIcon(int index);

    boolean hasIcon(int index);

    void putIcon(int index, Drawable drawable);
}
