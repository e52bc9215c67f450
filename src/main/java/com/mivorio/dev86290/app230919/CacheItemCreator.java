/*
 * Parcelable creator that rebuilds a CacheItem through its Parcel constructor and allocates typed
 * CacheItem arrays.
 */
package com.mivorio.dev86290.app230919;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public CacheItem createFromParcel(final Parcel source) {
        return new CacheItem(source);
    }

    @Override
    public CacheItem[] newArray(final int size) {
        return new CacheItem[size];
    }
}
