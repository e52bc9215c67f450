package com.mivorio.dev86290.app230919;

/**
 * callback and index are set after construction. A null callback skips delivery.
 */
final class IconRequest
{
    public DrawableCallback callback;
    public int index;
    final IconLoader loader;

    IconRequest(IconLoader iconLoader)
    {
        this.loader = iconLoader;
    }
}
