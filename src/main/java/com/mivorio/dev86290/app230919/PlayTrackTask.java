/*
 * Runnable that calls playTrack with the URL captured at construction, so the call can run later.
 */
package com.mivorio.dev86290.app230919;

final class PlayTrackTask implements Runnable {
    final AudioService service;
    final String url;

    PlayTrackTask(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public void run() {
        service.playTrack(url);
    }
}
