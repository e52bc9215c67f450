/*
 * Handles the result of resolving the current item's address. A usable URL goes into the current
 * item and its stream is started; otherwise the last address reached, if usable, is adopted and
 * the retry count grows. In both cases the request is released, a delayed replay is scheduled
 * while retries remain, and finishUrlResolve ends the attempt.
 */
package com.mivorio.dev86290.app230919;

final class UrlResolveCallback implements UrlCallback {
    final AudioService service;

    UrlResolveCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onUrlResolved(final String url, final String lastUrl) {
        final boolean network = ConnectivityHelper.isConnected(service);
        long delay = network ? AudioService.RESOLVE_RETRY_DELAY_CONNECTED : AudioService.RESOLVE_RETRY_DELAY_DISCONNECTED;
        // The success delay has a 10 second floor, so a constant of 5000 becomes 10000; this is
        // the delay used if the replay below is scheduled after a success.
        if (delay < 10000L) {
            delay = 10000L;
        }

        // An empty string or "unspecified" in any letter case counts as no address, so
        // "UNSPECIFIED" takes the failure branch.
        if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)) {
            if (service.currentItem == null || !url.equals(service.currentItem.getUri())) {
                final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                builder.uri = url;
                service.currentItem = builder.build();
                service.updateNowPlaying(service.getNowPlayingInfo());
                service.notifyItemChanged();
            }
            service.startResolvedStream();
        } else {
            // fall back to the last address reached and use the failure delay
            if (lastUrl != null && !"".equals(lastUrl) && !"unspecified".equalsIgnoreCase(lastUrl)) {
                if (service.currentItem == null || !lastUrl.equals(service.currentItem.getUri())) {
                    final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
                    builder.uri = lastUrl;
                    service.currentItem = builder.build();
                    service.updateNowPlaying(service.getNowPlayingInfo());
                    service.notifyItemChanged();
                }
            }
            service.retryCount++;
            delay = network ? AudioService.RESOLVE_FAILURE_DELAY_CONNECTED : AudioService.RESOLVE_FAILURE_DELAY_DISCONNECTED;
            // The failure delay is capped at 60 seconds, so 90000 becomes 60000; the 10 second
            // floor does not apply on this branch.
            if (delay > 60000L) {
                delay = 60000L;
            }
        }

        service.releaseUrlResolveRequest();

        // Playback is rescheduled only while retries remain and an item is in hand.
        // finishUrlResolve runs either way.
        final int maxRetries = network ? AudioService.MAX_RESOLVE_RETRIES_CONNECTED : AudioService.MAX_RESOLVE_RETRIES_DISCONNECTED;
        if (service.retryCount < maxRetries && service.currentItem != null) {
            service.playTrackDelayed(service.currentItem.getUri(), delay);
        }
        service.finishUrlResolve();
    }
}
