/*
 * Handles user drags on the episode seek bar, with progress in milliseconds. The player seeks only
 * when it is on this episode's track, but the time label and the cache's saved position update on
 * any drag.
 */
package com.mivorio.dev86290.app230919;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Podcast3417_Episode episode;

	SeekBarListener(Podcast3417_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		// Progress set by code, such as from ProgressUpdateTask, is ignored, so those updates
		// never turn into seeks.
		if (fromUser)
		{
			// With no audio service, a drag changes nothing, not even the saved position.
			if (episode.audioService != null)
			{
				boolean bFromPlaylist = (episode.playlist != null) && (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
				if ((bFromPlaylist) && (episode.audioService.getCurrentIndex() == episode.trackIndex))
				{
					episode.audioService.seekTo(progress);
				}
				episode.setCurrentTime(FormatUtils.formatMillis(progress));
				if (episode.cacheService != null)
				{
					episode.cacheService.setSavedPosition(episode.getCurrentFileUrl(), progress);
				}
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{

	}
}
