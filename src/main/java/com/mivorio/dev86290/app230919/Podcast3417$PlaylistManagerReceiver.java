/*
 * Applies playlists sent back by the playlist manager service to the owning activity. A loaded or
 * expanded playlist replaces the activity's playlist, gets repeat off and the activity's playback
 * order, goes to the audio service and is redrawn. A failed load starts an expansion, and an
 * expansion error clears the refresh spinner. Only the loaded case asks the manager to save the
 * result.
 */
package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that receives broadcasts from the playlist manager. 
 */
public class Podcast3417$PlaylistManagerReceiver extends BroadcastReceiver {

	final private Podcast3417 activity;

	public Podcast3417$PlaylistManagerReceiver(Podcast3417 activity) {
		this.activity = activity;
	}

	/**
	 * Respond to broadcast messages.
	 */
    @Override 
    public void onReceive(Context context, Intent intent) { 
        String action = intent.getAction();
        if("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced: true when the service exists and either
			// holds no playlist or holds the one this activity showed, so a service playing
			// another playlist is left alone.
			boolean wasPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
			PlayModeKind repeatMode = PlayModeKind.OFF;
			PlaybackOrder ord = activity.getPlaybackOrder();
			
        	Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.PLAYLIST");
        	if (newPlaylist != null) {
        		activity.playlist = newPlaylist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlaybackOrder(ord);
				// When wasPlaying holds, the new playlist is set on the service again below, even
				// if updateServicePlaylist returned early.
				activity.updateServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.savePlaylist();
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.stopOtherPlayers();
				}
				activity.invalidateOptionsMenu();
			}
        } else if ("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// The manager had no stored playlist, so ask it to build one; its PLAYLIST_EXPANDED or
        	// ERROR broadcast comes back here.
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
			PlayModeKind repeatMode = PlayModeKind.OFF;
			PlaybackOrder ord = activity.getPlaybackOrder();
			
        	Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.PLAYLIST");
        	if (newPlaylist != null) {
        		activity.playlist = newPlaylist;
    			activity.playlist.setRepeatMode(repeatMode);
    			activity.playlist.setPlaybackOrder(ord);
				activity.updateServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				if (wasPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.stopOtherPlayers();
				}
				activity.invalidateOptionsMenu();
			}
			
			// Runs on every expanded broadcast, even one with no playlist, so the spinner started
			// by expandPlaylist stops.
			activity.hideRefreshProgress();
			
        } else if ("com.mivorio.dev86290.app230919.Podcast3417.PlaylistManager.broadcast.ERROR".equals(action)) {
			String error = intent.getStringExtra("com.mivorio.dev86290.app230919.PlaylistManager.extra.STATUS");
			if (error != null) {
				// valueOf throws IllegalArgumentException for a name that is not a CacheErrorKind
				// constant; statuses other than ERROR_EXPANDING are ignored.
				CacheErrorKind status = CacheErrorKind.valueOf(error);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				}
			}
        }
    } 
}
