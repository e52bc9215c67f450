/*
 * Holds one cache entry in final fields and carries it across a Parcel. writeToParcel writes
 * position, status name, the complete flag as an int and the file name in that order, and the
 * Parcel constructor reads them back in that same order. A builder with no status yields NONE, so
 * every item, including the shared empty one, has a non-null status.
 */
package com.mivorio.dev86290.app230919;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: the saved play position, its status (state), whether its file is downloaded
 * (complete) and the file name. Built with CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    /**
     * Built from a bare builder, so it has status NONE, position 0, not downloaded and no file
     * name.
     */
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    final int position;
    final CacheStatus state;
    final boolean complete;
    final String fileName;

    CacheItem(final CacheItemBuilder builder) {
        position = builder.position;
        // Replacing null with NONE keeps state.name() in writeToParcel from failing.
        state = builder.state == null ? CacheStatus.NONE : builder.state;
        complete = builder.complete;
        fileName = builder.fileName;
    }

    CacheItem(final Parcel source) {
        position = source.readInt();
        // valueOf throws IllegalArgumentException for a name that is not a CacheStatus constant.
        state = CacheStatus.valueOf(source.readString());
        // Any non-zero int reads back as true, matching the 1 or 0 that writeToParcel writes.
        complete = source.readInt() != 0;
        fileName = source.readString();
    }

    public static CacheItem empty() {
        // Returns the one shared instance rather than building a new item on each call.
        return EMPTY;
    }

    public boolean isDownloaded() {
        return complete;
    }

    public CacheStatus getStatus() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This write order must match the reads in the Parcel constructor, field for field.
        dest.writeInt(position);
        dest.writeString(state.name());
        dest.writeInt(complete ? 1 : 0);
        dest.writeString(fileName);
    }
}
