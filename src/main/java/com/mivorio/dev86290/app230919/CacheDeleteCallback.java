/*
 * Handles the result of deleting a cached file: on success it resets the entry to not downloaded
 * with READY status and broadcasts the deletion; on failure it broadcasts an error that names the
 * file path.
 */
package com.mivorio.dev86290.app230919;

final class CacheDeleteCallback implements DeleteCallback {
    final String key;
    final String filePath;
    final AudioCacheService cacheService;

    CacheDeleteCallback(AudioCacheService service, final String key, final String path) {
        cacheService = service;
        this.key = key;
        filePath = path;
    }

    @Override
    public void onFileDeleted(boolean success) {
        if (success) {
            // The entry is updated before the broadcast, so receivers see the reset state.
            cacheService.cache.setDownloaded(key, false);
            cacheService.cache.setStatus(key, CacheStatus.READY);
            cacheService.broadcastDeleted(key, filePath);
        } else {
            cacheService.broadcastErrorMessage(key, "Unable to delete file: '" + filePath + "'");
        }
    }
}
