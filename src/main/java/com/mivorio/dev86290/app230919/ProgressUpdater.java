/*
 * Copies the audio service's position to the podcast screen's progress bar and time label, then
 * reposts the screen's progressRunnable one second later for as long as playback continues.
 */
package com.mivorio.dev86290.app230919;

/**
 * Shows the audio service's position on the list's progress bar and time, and repeats each second
 * while the service plays.
 */
final class ProgressUpdater implements Runnable
{
	final Podcast3417 podcast;

	ProgressUpdater(Podcast3417 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		if ((podcast.progressBar != null) && (podcast.audioService != null))
		{
			// A negative position is shown as 0.
			int pos = Math.max(podcast.audioService.getPosition(), 0);
			podcast.progressBar.setProgress(pos);
			if (podcast.timeCurrentView != null)
			{
				podcast.timeCurrentView.setText(FormatUtils.formatMillis(pos));
			}
			if (podcast.audioService.isPlaying())
			{
				// Only reposts while playing, so the once-a-second loop stops by itself after a
				// pause or stop.
				podcast.progressBar.postDelayed(podcast.progressRunnable, 1000L);
			}
		}
	}
}
