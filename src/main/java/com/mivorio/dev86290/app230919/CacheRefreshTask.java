/*
 * Runs in the background over every playlist track and brings the cache service's records in line
 * with storage and the player. A downloaded flag is dropped when its file can't be found, queued
 * items start downloading when online, and playing, streaming and paused states follow the audio
 * service. It returns whether any record changed, and onPostExecute then redraws the list.
 * Cancellation is checked before each track, so a cancel takes effect after the track in progress.
 */
package com.mivorio.dev86290.app230919;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Object, Object>
{
	final Podcast3417 podcast;

	public CacheRefreshTask(Podcast3417 owner)
	{
		this.podcast = owner;
	}

	@Override
	protected final Object doInBackground(Object[] objects)
	{
		boolean changed = false;
		if ((podcast.playlist != null) && (podcast.audioCacheService != null))
		{
			String mediaState = Environment.getExternalStorageState();
			// Storage counts as available when mounted, even read-only; in any other state every
			// entry marked downloaded is reset.
			boolean externalWritable = Environment.MEDIA_MOUNTED.equals(mediaState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(mediaState);
			boolean connected = ConnectivityHelper.isConnected(podcast);
			if (podcast.audioService != null)
			{
				boolean bFromPlaylist = podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist());
				// When the player is on another playlist, an empty item stands in for the current
				// one so no track matches, and every PLAYING or STREAMING entry is set to STOPPED.
				AudioItem currentAudioItem = bFromPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();

				int nItems = podcast.playlist.getTrackCount();
				int i = 0;
				while ((i < nItems) && (!isCancelled()))
				{
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getUri();

						boolean isCurrentItem = item.isSameItem(currentAudioItem);
						if (podcast.audioCacheService.hasKey(key))
						{
							CacheItem status = podcast.audioCacheService.getCacheItem(key);

							// a cached entry whose file is no longer reachable is marked as not cached
							if (status.isDownloaded() && (!(externalWritable && podcast.isFileCached(key))))
							{
								changed = true;
								podcast.audioCacheService.setDownloaded(key, false);
							}

							CacheStatus statusId = status.getStatus();

							if (connected && (statusId == CacheStatus.QUEUED))
							{
								// A queued item starts downloading only if it is downloadable and
								// not from a local source; otherwise it stays QUEUED.
								if (item.isDownloadable() && (!item.getSource().isLocal()))
								{
									podcast.audioCacheService.download(item.getUri(), false, false);
								}
							}

							else if (((statusId == CacheStatus.PLAYING) || (statusId == CacheStatus.STREAMING)) && ((!bFromPlaylist) || (!isCurrentItem)))
							{
								changed = true;
								podcast.audioCacheService.setStatus(key, CacheStatus.STOPPED);
							}
						}

						// The current track's status is taken from the player even when the cache
						// has no entry for it; a player that is neither playing nor paused leaves
						// the status as it was.
						if (bFromPlaylist && (isCurrentItem))
						{
							if (podcast.audioService.isPlaying())
							{
								if (podcast.audioService.isStreaming())
								{
									changed = true;
									podcast.audioCacheService.setStatus(key, CacheStatus.STREAMING);
								}
								else
								{
									changed = true;
									podcast.audioCacheService.setStatus(key, CacheStatus.PLAYING);
								}
							}
							else if (podcast.audioService.isPaused())
							{
								changed = true;
								podcast.audioCacheService.setStatus(key, CacheStatus.PAUSED);
							}
						}
					}

					i++;
				}
			}
			else
			{
				// With no audio service, only the file check runs and stored playback states are
				// left untouched.
				int nItems = podcast.playlist.getTrackCount();
				int i = 0;
				while ((i < nItems) && (!isCancelled()))
				{
					AudioItem item = podcast.playlist.getItem(i);
					if (item != null)
					{
						if (podcast.audioCacheService.hasKey(item.getUri()))
						{
							CacheItem status = podcast.audioCacheService.getCacheItem(item.getUri());
							if ((status.isDownloaded()) && (!(externalWritable && podcast.isFileCached(item.getUri()))))
							{
								changed = true;
								podcast.audioCacheService.setDownloaded(item.getUri(), false);
							}
						}
					}
					i++;
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled()
	{

	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean) result;
		// A cancelled run, or one where nothing changed, skips the list redraw.
		if ((!isCancelled()) && (changed.booleanValue()))
		{
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}

}
