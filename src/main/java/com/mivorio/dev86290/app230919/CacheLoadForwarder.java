/*
 * Passes each cache entry change on twice: first as a broadcast from the service, then to the
 * service's listener if one is set when the change arrives.
 */
package com.mivorio.dev86290.app230919;

final class CacheLoadForwarder implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    CacheLoadForwarder(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCacheEntryChanged(final String url, final CacheStatus status) {
        receiver.service.broadcastStatusChange(url, status);
        if (receiver.service.listener != null) {
            receiver.service.listener.onCacheEntryChanged(url, status);
        }
    }
}
