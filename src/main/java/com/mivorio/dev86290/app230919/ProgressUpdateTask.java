/*
 * Updates the episode seek bar and reposts itself. While the player is playing or paused, it shows
 * the position when the player is on this episode's track. While the player is playing, it reposts
 * seekBarUpdater one second later.
 */
package com.mivorio.dev86290.app230919;

final class ProgressUpdateTask implements Runnable
{
	final Podcast3417_Episode episode;

	ProgressUpdateTask(Podcast3417_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		if ((episode.seekBar != null) && (episode.audioService != null) && ((episode.audioService.isPlaying()) || (episode.audioService.isPaused())))
		{
			boolean bFromPlaylist = (episode.playlist != null) && (episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()));
			if ((bFromPlaylist) && (episode.audioService.getCurrentIndex() == episode.trackIndex))
			{
				int pos = episode.audioService.getPosition();
				// Zero or a negative position resets the bar to the start and shows "0:00".
				if (pos > 0)
				{
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(FormatUtils.formatMillis(pos));
				}
				else
				{
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			if (episode.audioService.isPlaying())
			{
				// Once the player is paused or stopped nothing is reposted, so the loop ends until
				// it is posted again.
				episode.seekBar.postDelayed(episode.seekBarUpdater, 1000L);
			}
		}
	}
}
