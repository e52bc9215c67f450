package com.mivorio.dev86290.app230919;

/**
 * All lookups and writes are keyed by String. getStatus and setStatus carry a CacheStatus,
 * getCacheItem returns a CacheItem, and addListener takes a CacheListener.
 */
public abstract interface CacheStore
{
    public abstract void addListener(CacheListener listener);

    public abstract boolean isCached(String key);

    public abstract boolean hasKey(String key);

    public abstract CacheItem getCacheItem(String key);

    public abstract CacheStatus getStatus(String key);

    public abstract String getPath(String key);

    public abstract String getDownloadDirectory();

    public abstract int getSavedPosition(String key);

    public abstract String getFileName(String key);

    public abstract String guessFileName(String key);

    public abstract void setDownloaded(String key, boolean value);

    public abstract void setSavedPosition(String key, int value);

    public abstract void setFileName(String key, String value);

    public abstract void setStatus(String key, CacheStatus status);

    public abstract void setSavedPositionAndStatus(String key, int value, CacheStatus status);
}
