/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a parcel and makes AudioCacheMap
 * arrays of the requested size.
 */
package com.mivorio.dev86290.app230919;

import android.os.Parcel;
import android.os.Parcelable;

 final class AudioCacheMapCreator
    implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel parcel)
    {
        return new AudioCacheMap(parcel, (byte)0);
    }

    public final Object[] newArray(int size)
    {
        return new AudioCacheMap[size];
    }
}
