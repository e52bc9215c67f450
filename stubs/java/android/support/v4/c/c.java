/*
 * Stand-in for the support library's LRU cache under the shrunk name that the app calls
 * (android.support.v4.c.c): b(Object) sizes a value, a(Object) gets, a(Object, Object) puts.
 * It hands the work on to android.util.LruCache.
 */
package android.support.v4.c;

import android.util.LruCache;

public class c {
    private final LruCache<Object, Object> cache;

    public c(final int maxSize) {
        cache = new LruCache<Object, Object>(maxSize) {
            @Override
            protected int sizeOf(final Object key, final Object value) {
                return b(value);
            }
        };
    }

    /** The size of a value, in the unit of maxSize; 1 unless a subclass measures it. */
    protected int b(final Object value) {
        return 1;
    }

    public final Object a(final Object key) {
        return cache.get(key);
    }

    public final Object a(final Object key, final Object value) {
        return cache.put(key, value);
    }
}
