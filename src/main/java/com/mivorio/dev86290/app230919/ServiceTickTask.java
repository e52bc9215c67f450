package com.mivorio.dev86290.app230919;

final class ServiceTickTask implements Runnable {
    final AudioService service;

    ServiceTickTask(AudioService s) {
        service = s;
    }

    @Override
    public void run() {
        service.tick();
    }
}
