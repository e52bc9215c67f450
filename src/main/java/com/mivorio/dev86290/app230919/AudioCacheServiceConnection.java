/*
 * Connects an episode screen to the audio cache service. On connect it stores the service, marks
 * it bound, selects the cache file and refreshes the status, progress and menu for the episode's
 * current track. On disconnect it clears both fields, so the episode must null-check cacheService
 * before each use.
 */
package com.mivorio.dev86290.app230919;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection
{
	final Podcast3417_Episode episode;

	AudioCacheServiceConnection(Podcast3417_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		episode.cacheService = (AudioCacheService) ((LocalBinder) binder).getService();
		episode.cacheBound = true;
		if (episode.cacheService != null)
		{
			episode.cacheService.switchCacheFile("Podcast3417_cache.dat");
			if (episode.playlist != null)
			{
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null)
				{
					episode.updateStatusFor(item.getUri());
					if (episode.audioService != null)
					{
						boolean bFromPlaylist = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
						// Progress is loaded from the cache only when the player is not on this
						// exact track; otherwise ProgressUpdateTask feeds the seek bar from the
						// live player.
						if ((!bFromPlaylist) || (episode.audioService.getCurrentIndex() != episode.trackIndex))
						{
							episode.updateProgressFor(item.getUri());
						}
					}
					else
					{
						episode.updateProgressFor(item.getUri());
					}
				}
				// The menu is refreshed whenever a playlist exists, even if the track index yields
				// no item.
				episode.refreshMenuState();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
