package com.mivorio.dev86290.app230919;

import android.view.View;

/**
 * Plays in the episode's current playbackMode and records a Play analytics event.
 */
final class PlayEpisodeClickListener implements View.OnClickListener
{
	final Podcast3417_Episode episode;

	PlayEpisodeClickListener(Podcast3417_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onClick(View view)
	{
		Podcast3417_Episode.startPlayback(episode, episode.playbackMode);
		AnalyticsHelper.trackEvent("Podcast Episode", "Play", "Podcast3417");
	}
}
