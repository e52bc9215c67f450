/*
 * Forwards every click on the view to the episode screen's pausePlayback and keeps that screen for
 * as long as the listener lives.
 */
package com.mivorio.dev86290.app230919;

import android.view.View;

/**
 * Each click calls pausePlayback.
 */
final class PauseEpisodeClickListener implements View.OnClickListener
{
	final Podcast3417_Episode episode;

	PauseEpisodeClickListener(Podcast3417_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onClick(View view)
	{
		episode.pausePlayback();
	}
}
