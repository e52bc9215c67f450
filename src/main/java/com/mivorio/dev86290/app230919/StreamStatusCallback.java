/*
 * Turns a stream status reply into an error message or the start of playback. Null or empty info,
 * or a destroyed service, shows the access error; an offline stream shows the offline message.
 * Otherwise the update runnable is posted after 100 ms, the playback lock is acquired and
 * playback-start handling runs.
 */
package com.mivorio.dev86290.app230919;

final class StreamStatusCallback implements StreamCallback {
    final AudioService service;

    StreamStatusCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onStreamInfo(final StreamInfo streamInfo) {
        if (streamInfo == null || streamInfo == StreamInfo.empty()) {
            service.showError(service.getString(R.string.error_accessing_audio_file));
        } else if (!streamInfo.isOnline()) {
            service.showError(service.getString(R.string.shoutcast_stream_offline));
        } else if (service.destroyed) {
            service.showError(service.getString(R.string.error_accessing_audio_file));
        } else {
            service.handler.postDelayed(service.updateRunnable, 100);
            service.playbackLock.acquire();
            service.onPlaybackStarted();
        }
    }
}
