/*
 * Connects the episode list to the audio service. On connect it stores the service, marks it
 * bound, passes the list's playlist to updateServicePlaylist, redraws the rows and rebuilds the
 * options menu. On disconnect it clears the flag and the reference.
 */
package com.mivorio.dev86290.app230919;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Binds the episode list to the audio service: on connect the list takes over the service's
 * current track and state and redraws its rows.
 */
final class ListAudioServiceConnection implements ServiceConnection
{
	final Podcast3417 podcast;

	ListAudioServiceConnection(Podcast3417 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The cast only holds if the service's onBind returns a LocalBinder that wraps an
		// AudioService; anything else throws ClassCastException here.
		podcast.audioService = (AudioService) ((LocalBinder) binder).getService();
		podcast.serviceBound = true;
		podcast.updateServicePlaylist(podcast.playlist);
		// The list may have no adapter yet, so the redraw is skipped rather than failing.
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.serviceBound = false;
		podcast.audioService = null;
	}
}
