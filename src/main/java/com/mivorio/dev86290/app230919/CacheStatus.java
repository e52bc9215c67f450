/*
 * Each constant carries the id of its string resource, and getLabel resolves it through the
 * context it is given, so labels follow the app's current resources.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;

/**
 * The state of one cache entry, as the screens show it.
 */
public enum CacheStatus {
    NONE(R.string.cache_status_none),
    READY(R.string.cache_status_ready),
    QUEUED(R.string.cache_status_queued),
    DOWNLOADING(R.string.cache_status_downloading),
    DOWNLOADED(R.string.cache_status_downloaded),
    STREAMING(R.string.cache_status_streaming),
    PLAYING(R.string.cache_status_playing),
    PAUSED(R.string.cache_status_paused),
    STOPPED(R.string.cache_status_stopped),
    CANCELLED(R.string.cache_status_cancelled),
    ERROR(R.string.cache_status_error);

    /**
     * A string resource id, resolved only when getLabel is called.
     */
    private final int labelId;

    CacheStatus(final int labelId) {
        this.labelId = labelId;
    }

    public String getLabel(final Context context) {
        // The context must not be null; the text comes from its resources.
        return context.getString(labelId);
    }
}
