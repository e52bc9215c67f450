package com.mivorio.dev86290.app230919;

import android.graphics.drawable.Drawable;

/**
 * Keyed by index into the icon array. Callers check both hasIcon and getIcon.
 */
public abstract interface IconCache
{
    public abstract Drawable getIcon(int paramInt);

    public abstract boolean hasIcon(int paramInt);

    public abstract void putIcon(int paramInt, Drawable paramDrawable);
}
