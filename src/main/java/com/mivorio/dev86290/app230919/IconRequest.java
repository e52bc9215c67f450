package com.mivorio.dev86290.app230919;

/**
 * callback and resourceId are set after construction. A null callback skips delivery.
 */
final class IconRequest
{
    public DrawableCallback callback;
    public int resourceId;
    final IconLoader loader;

    private IconRequest(IconLoader iconLoader)
    {
        this.loader = iconLoader;
    }

    IconRequest(IconLoader iconLoader, byte b)
    {
        this(iconLoader);
    }
}
