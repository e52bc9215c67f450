/*
 * Links AudioService to the cache service: on connect it unwraps the binder, stores the cache
 * service and sets the bound flag; on disconnect it clears both.
 */
package com.mivorio.dev86290.app230919;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final AudioService service;

    AudioServiceConnection(AudioService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        // The binder must be a LocalBinder, or this cast throws ClassCastException.
        service.cacheService = (AudioCacheService) ((LocalBinder) binder).getService();
        service.cacheServiceBound = true;
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
}
