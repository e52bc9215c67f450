package com.mivorio.dev86290.app230919;

/**
 * The copy constructor lets callers change one field and rebuild. path defaults to empty.
 */
public final class CacheItemBuilder {
    int size;
    CacheStatus state;
    boolean complete;
    String path = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(final CacheItem item) {
        size = item.size;
        state = item.state;
        complete = item.complete;
        path = item.path;
    }

    public CacheItem build() {
        return new CacheItem(this);
    }
}
