/*
 * Callback that receives a key and its new CacheStatus when a cache entry changes.
 */
package com.mivorio.dev86290.app230919;

public abstract interface CacheListener {

    public abstract void onCacheEntryChanged(String key, CacheStatus status);
}
