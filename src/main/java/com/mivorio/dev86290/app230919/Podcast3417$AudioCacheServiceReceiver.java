package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * A BroadcastReceiver that receives broadcasts from an AudioCacheService.
 */
public class Podcast3417$AudioCacheServiceReceiver extends BroadcastReceiver {

	final private Podcast3417 activity;

	/**
	 * The activity is held only while this receiver is registered; onStop unregisters it and drops
	 * the field.
	 */
	public Podcast3417$AudioCacheServiceReceiver(Podcast3417 activity) {
		this.activity = activity;
	}

	/**
	 * Handle receipt of a broadcast action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Status changes only redraw the rows.
		if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			// Playback starts only when the URI is in this playlist and the AUTOPLAY extra is
			// true; the extra defaults to false.
			if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app230919.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String from = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI");
				if ((from != null) && (from.length() > 0)) {
					int index = -1;
					
					// Check whether we have this item in the playlist.
					// (It might not be in the playlist if it is in the cache
					// because of a previous session.)
					if (activity.playlist != null) {
						index = activity.playlist.indexOfUri(from);
					}

					// If it's in the playlist, then start playing.
					if (index != -1) {
						// Get the "autoplay" flag.
						boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", false);
						if (autoplay) {
							// Set the playlist for the AudioService.
							if (activity.audioService != null) {
								// Without a bound service the playlist is not handed over, but the
								// play intent is still sent and a bind is requested afterwards.
								// bindAudioService does nothing when already bound or binding.
								activity.audioService.setPlaylist(activity.playlist);
								// Stop any other service players.
								activity.audioService.stopOtherPlayers();
								// Tell the audio service that it needs to restart the notification.
								activity.audioService.setRestartNotification(true);
							}
							// Tell the service to play.
							Intent playIntent = new Intent("com.mivorio.dev86290.app230919.audio.action.PLAY");
							playIntent.putExtra("com.mivorio.dev86290.app230919.extra.TRACK_INDEX", index);
							playIntent.putExtra("com.mivorio.dev86290.app230919.extra.PLAYER_TYPE", 2);
							activity.startService(playIntent);
							activity.bindAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.DELETED".equals(action)) {
				// An item in the cache has been deleted. Let the user know if it is part of the playlist.
				String from = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI");
				if ((from != null) && (from.length() > 0)) {
					int index = -1;
					
					// Check whether we have this item in the playlist.
					if (activity.playlist != null) {
						index = activity.playlist.indexOfUri(from);
					}
	
					if (index != -1) {
						Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev86290.app230919.AudioCache.broadcast.LOADED".equals(action)) {
				// The cache has been loaded.
				String fileName = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
				if (fileName != null) {
					// LOADED broadcasts for other cache files are ignored. The refresh task is
					// stored in cacheRefreshTask so onStop can cancel it.
					if (fileName.equals("Podcast3417_cache.dat")) {
						activity.cacheRefreshTask = new CacheRefreshTask(activity);
						if (activity.cacheRefreshTask != null) {
							activity.cacheRefreshTask.execute();
						}
						BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

}
