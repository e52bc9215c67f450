/*
 * Parcelable creator that rebuilds an AudioItem through its Parcel constructor and allocates typed
 * AudioItem arrays.
 */
package com.mivorio.dev86290.app230919;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public AudioItem createFromParcel(final Parcel source) {
        return new AudioItem(source);
    }

    @Override
    public AudioItem[] newArray(final int size) {
        return new AudioItem[size];
    }
}
