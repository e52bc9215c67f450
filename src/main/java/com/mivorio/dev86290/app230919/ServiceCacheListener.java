/*
 * Relays each cache change to its AudioCacheService. It first broadcasts the key and status, then
 * notifies the service's listener if one is set.
 */
package com.mivorio.dev86290.app230919;

final class ServiceCacheListener
        implements CacheListener
{

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service)
    {
        this.service = service;
    }

    @Override
    public final void onCacheEntryChanged(String key, CacheStatus status)
    {
        this.service.broadcastStatusChange(key, status);
        if (this.service.listener != null) {
            this.service.listener.onCacheEntryChanged(key, status);
        }
    }
}
