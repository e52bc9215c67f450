package com.mivorio.dev86290.app230919;

/**
 * The copy constructor lets callers change one field and rebuild. fileName defaults to empty.
 */
public final class CacheItemBuilder {
    int position;
    CacheStatus state;
    boolean complete;
    String fileName = "";

    public CacheItemBuilder() {
    }

    public CacheItemBuilder(final CacheItem item) {
        position = item.position;
        state = item.state;
        complete = item.complete;
        fileName = item.fileName;
    }

    public CacheItem build() {
        return new CacheItem(this);
    }
}
