/*
 * Keeps one cache record per URL (download flag, file name, saved position, status) in a HashMap.
 * Reads for an unknown URL are answered from CacheItem.empty(), so callers never get null. Each
 * setter here copies the current item into a CacheItemBuilder, changes one field and stores the
 * built item back while holding the lock. Status changes go to the single registered listener
 * outside the lock. The parcel form is a count followed by key/item pairs, and the parcel
 * constructor reads it back in that order.
 */
package com.mivorio.dev86290.app230919;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The CacheStore behind AudioCacheService: one CacheItem per URL, kept in memory and carried to
 * the saver and from the loader as a parcel. Downloads go to the public podcasts folder on
 * external storage.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final Map<String, CacheItem> entries = new HashMap<String, CacheItem>();

    /**
     * Only one listener: addListener replaces any earlier one.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Reads the count that writeToParcel wrote, then that many key/item pairs; a count of 0 or
     * less leaves the map empty.
     */
    AudioCacheMap(final Parcel parcel, final byte unused) {
        for (int count = parcel.readInt(); count > 0; count--) {
            entries.put(parcel.readString(), new CacheItem(parcel));
        }
    }

    @Override
    public void addListener(final CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized boolean isCached(final String key) {
        return getCacheItem(key).isDownloaded();
    }

    @Override
    public synchronized boolean hasKey(final String key) {
        return entries.containsKey(key);
    }

    @Override
    public synchronized CacheItem getCacheItem(final String key) {
        final CacheItem item = entries.get(key);
        // An unknown key gets CacheItem.empty(), so getStatus, getSavedPosition and getFileName
        // return its defaults instead of failing.
        return item == null ? CacheItem.empty() : item;
    }

    @Override
    public CacheStatus getStatus(final String key) {
        return getCacheItem(key).getStatus();
    }

    @Override
    public String getPath(final String key) {
        final String file = getFileName(key);
        // An item with no file name gives "" rather than the bare download folder. A file name of
        // "ep1.mp3" gives ep1.mp3 inside the public podcasts directory.
        return file.length() == 0 ? "" : new File(getDownloadDirectory(), file).getAbsolutePath();
    }

    @Override
    public String getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS)
                .getAbsolutePath();
    }

    @Override
    public int getSavedPosition(final String key) {
        return getCacheItem(key).position;
    }

    @Override
    public String getFileName(final String key) {
        return getCacheItem(key).fileName;
    }

    @Override
    public String guessFileName(final String key) {
        return URLUtil.guessFileName(key, null, null);
    }

    @Override
    public synchronized void setDownloaded(final String key, final boolean value) {
        // Synchronized so that the read, copy and store of one setter cannot interleave with
        // another setter's and drop its change.
        final CacheItemBuilder builder = new CacheItemBuilder(getCacheItem(key));
        builder.complete = value;
        entries.put(key, builder.build());
    }

    @Override
    public synchronized void setSavedPosition(final String key, final int value) {
        final CacheItemBuilder builder = new CacheItemBuilder(getCacheItem(key));
        builder.position = value;
        entries.put(key, builder.build());
    }

    @Override
    public synchronized void setFileName(final String key, final String value) {
        final CacheItemBuilder builder = new CacheItemBuilder(getCacheItem(key));
        // null is stored as "", so getPath's length check treats it as "no file".
        builder.fileName = value == null ? "" : value;
        entries.put(key, builder.build());
    }

    @Override
    public void setStatus(final String key, final CacheStatus status) {
        setSavedPositionAndStatus(key, getSavedPosition(key), status);
    }

    @Override
    public void setSavedPositionAndStatus(final String key, final int value, final CacheStatus status) {
        final CacheStatus old;
        // The old state is read inside the same lock as the write, so the change test compares
        // against exactly the value this call replaced.
        synchronized (this) {
            final CacheItemBuilder builder = new CacheItemBuilder(getCacheItem(key));
            old = builder.state;
            builder.position = value;
            builder.state = status;
            entries.put(key, builder.build());
        }
        // The listener is read once and called outside the lock, and only when the state actually
        // changed. Setting PLAYING twice therefore sends a single event.
        final CacheListener current = listener;
        if (current != null && old != status) {
            current.onCacheEntryChanged(key, status);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(final Parcel dest, final int flags) {
        // The count goes first so that the parcel constructor knows how many key/item pairs
        // follow.
        dest.writeInt(entries.size());
        for (final Map.Entry<String, CacheItem> entry : entries.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
