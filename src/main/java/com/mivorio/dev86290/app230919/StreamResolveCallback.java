/*
 * Handles stream details from a lookup. A non-empty stream URL is put into the current item if it
 * differs, and preparation is scheduled after a connectivity-dependent delay. When no usable URL
 * comes back, the fallback source is played if one is set.
 */
package com.mivorio.dev86290.app230919;

final class StreamResolveCallback implements StreamCallback {
    final AudioService service;

    StreamResolveCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onStreamInfo(final StreamInfo streamInfo) {
        // The request is released before any branch runs, including the fallback.
        service.releaseStreamInfoRequest();
        if (streamInfo != null && streamInfo != StreamInfo.empty()) {
            final String url = streamInfo.getStreamUrl();
            if (url != null && !"".equals(url)) {
                // The item is rebuilt and announced only when the URL changed, so an unchanged URL
                // sends no notification.
                if (service.currentItem == null || !url.equals(service.currentItem.getUri())) {
                    final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.uri = url;
                    service.currentItem = builder.build();
                    service.updateNowPlaying(service.getNowPlayingInfo());
                    service.notifyItemChanged();
                }
                final long delay = ConnectivityHelper.isConnected(service) ?
                        AudioService.STREAM_PREPARE_DELAY_CONNECTED : AudioService.STREAM_PREPARE_DELAY_DISCONNECTED;
                service.prepareTrackDelayed(service.currentItem.getUri(), delay);
                return;
            }
        }
        // no usable stream URL, fall back to the previous source
        if (service.fallbackSource != null) {
            service.playTrack(service.fallbackSource.getUri());
        }
    }
}
