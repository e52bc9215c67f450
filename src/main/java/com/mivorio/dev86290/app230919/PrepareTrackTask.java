/*
 * Runnable that calls prepareTrack with the URL captured at construction, so the call can run
 * later.
 */
package com.mivorio.dev86290.app230919;

final class PrepareTrackTask implements Runnable {
    final AudioService service;
    final String url;

    PrepareTrackTask(AudioService service, final String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public void run() {
        service.prepareTrack(url);
    }
}
