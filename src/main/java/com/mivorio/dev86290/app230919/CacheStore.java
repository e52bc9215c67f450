package com.mivorio.dev86290.app230919;

/**
 * All lookups and writes are keyed by String. getItem and putItem carry a CacheStatus,
 * getCacheItem returns a CacheItem, and addListener takes a CacheListener.
 */
public abstract interface CacheStore
{
    public abstract void addListener(CacheListener paramCacheListener);

    public abstract boolean isCached(String paramString);

    public abstract boolean hasKey(String paramString);

    public abstract CacheItem getCacheItem(String paramString);

    public abstract CacheStatus getItem(String paramString);

    public abstract String getPath(String paramString);

    public abstract String getName();

    public abstract int getInt(String paramString);

    public abstract String getString(String paramString);

    public abstract String getUrl(String paramString);

    public abstract void putBoolean(String paramString, boolean paramBoolean);

    public abstract void putInt(String paramString, int paramInt);

    public abstract void putString(String paramString1, String paramString2);

    public abstract void putItem(String paramString, CacheStatus paramCacheStatus);

    public abstract void putItemAt(String paramString, int paramInt, CacheStatus paramCacheStatus);
}
