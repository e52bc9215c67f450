/*
 * Writes the cache service and a bound flag straight into the Podcast3417 it wraps, so that
 * activity reads them there. On connect it also switches the service to this podcast's cache file
 * and hands the service to the list adapter as its status provider; on disconnect it clears both
 * fields.
 */
package com.mivorio.dev86290.app230919;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode list to the cache service: on connect it loads the podcast's cache file (the
 * LOADED broadcast then refreshes the rows) and gives the adapter its status provider.
 */
final class CacheServiceConnection implements ServiceConnection
{
	final Podcast3417 podcast;

	CacheServiceConnection(Podcast3417 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a LocalBinder whose service is an AudioCacheService, or this cast
		// throws ClassCastException.
		podcast.audioCacheService = (AudioCacheService) ((LocalBinder) binder).getService();
		// The flag is set even when getService returned null.
		podcast.cacheServiceBound = true;
		if (podcast.audioCacheService != null)
		{
			podcast.audioCacheService.switchCacheFile("Podcast3417_cache.dat");
			PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
			// With no adapter yet, the status provider is not set here and nothing sets it later
			// in this class.
			if (adapter != null)
			{
				adapter.setStatusProvider(podcast.audioCacheService);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.cacheServiceBound = false;
		podcast.audioCacheService = null;
	}
}
