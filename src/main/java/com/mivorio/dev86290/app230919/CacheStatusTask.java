/*
 * Posted by the episode's cache-service receiver to show the episode's status. A playing or paused
 * player takes priority; otherwise the cache service's stored status for the current file URL is
 * shown.
 */
package com.mivorio.dev86290.app230919;

final class CacheStatusTask implements Runnable
{
	final Podcast3417_Episode$AudioCacheServiceReceiver receiver;

	CacheStatusTask(Podcast3417_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void run()
	{
		if (this.receiver.episode.audioService != null)
		{
			if (this.receiver.episode.audioService.isPlaying())
			{
				Podcast3417_Episode.showStatus(this.receiver.episode, CacheStatus.PLAYING);
			}
			else if (this.receiver.episode.audioService.isPaused())
			{
				Podcast3417_Episode.showStatus(this.receiver.episode, CacheStatus.PAUSED);
			}
			else if (this.receiver.episode.cacheService != null)
			{
				// A bound player that is neither playing nor paused falls back to the cached
				// status, the same as having no player.
				Podcast3417_Episode.showStatus(this.receiver.episode, this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentFileUrl()));
			}
		}
		else if (this.receiver.episode.cacheService != null)
		{
			Podcast3417_Episode.showStatus(this.receiver.episode, this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentFileUrl()));
		}

		// The menu is refreshed in every case, even when no status could be shown.
		this.receiver.episode.refreshMenuState();
	}
}
