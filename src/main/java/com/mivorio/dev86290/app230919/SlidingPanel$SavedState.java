/*
 * Saved view state that carries one extra int after the base view state; the private constructor
 * reads the fields back in the same order that writeToParcel writes them.
 */
package com.mivorio.dev86290.app230919;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {

	int value;
	
	private SlidingPanel$SavedState(Parcel source) {
		super(source);
		this.value = source.readInt();
	}

	SlidingPanel$SavedState(Parcel source, byte unused) {
		this(source);
	}

	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.value);
	}
	
	public static final Parcelable.Creator CREATOR =
		new SavedStateCreator();

}  // end SavedState
