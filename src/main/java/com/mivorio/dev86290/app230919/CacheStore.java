package com.mivorio.dev86290.app230919;

/**
 * All lookups and writes are keyed by String. getItem and putItem carry a CacheStatus,
 * getCacheItem returns a CacheItem, and addListener takes a CacheListener.
 */
public abstract interface CacheStore
{
    public abstract void addListener(CacheListener listener);

    public abstract boolean isCached(String key);

    public abstract boolean hasKey(String key);

    public abstract CacheItem getCacheItem(String key);

    public abstract CacheStatus getItem(String key);

    public abstract String getPath(String key);

    public abstract String getName();

    public abstract int getInt(String key);

    public abstract String getString(String key);

    public abstract String getUrl(String key);

    public abstract void putBoolean(String key, boolean value);

    public abstract void putInt(String key, int value);

    public abstract void putString(String key, String value);

    public abstract void putItem(String key, CacheStatus status);

    public abstract void putItemAt(String key, int value, CacheStatus status);
}
