/*
 * Runnable that calls the service's tick method each time it runs.
 */
package com.mivorio.dev86290.app230919;

final class ServiceTickTask implements Runnable {
    final AudioService service;

    ServiceTickTask(AudioService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.tick();
    }
}
