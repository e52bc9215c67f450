/*
 * Parcelable creator that rebuilds SlidingPanel$SavedState from a Parcel and makes arrays of that
 * type.
 */
package com.mivorio.dev86290.app230919;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads SlidingPanel$SavedState back from a Parcel.
 */
class SavedStateCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return new SlidingPanel$SavedState(source, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		// Returns an array of nulls of the requested size.
		return new SlidingPanel$SavedState[size];
	}
}
