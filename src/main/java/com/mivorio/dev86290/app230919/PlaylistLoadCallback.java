/*
 * When a playlist load returns a result that is neither null nor the empty result, copies the
 * current item with the result's URL, publishes it as now playing and signals the change.
 * finishPlaylistResolve runs in every case.
 */
package com.mivorio.dev86290.app230919;

final class PlaylistLoadCallback implements PlaylistLoadListener {
    final AudioService service;

    PlaylistLoadCallback(AudioService service) {
        this.service = service;
    }

    @Override
    public void onPlaylistLoaded(final PlaylistResult playlistResult) {
        if (playlistResult != null && playlistResult != PlaylistResult.empty()) {
            final AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.uri = playlistResult.getUrl();
            service.currentItem = builder.build();
            service.updateNowPlaying(service.getNowPlayingInfo());
            service.notifyItemChanged();
        }
        service.finishPlaylistResolve();
    }
}
