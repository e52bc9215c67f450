/*
 * Lets a client in the same process reach the service object itself, by casting the binder and
 * calling getService.
 */
package com.mivorio.dev86290.app230919;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service returns from onBind: it hands the bound client the service itself.
 */
public class LocalBinder extends Binder {
    private final Service service;

    public LocalBinder(final Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
