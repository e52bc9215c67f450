package com.mivorio.dev86290.app230919;

import android.view.View;

/**
 * Each click calls pausePlayback. The byte constructor argument is ignored.
 */
final class PlayPauseClickListener implements View.OnClickListener
{
	final Podcast3417_Episode episode;

	private PlayPauseClickListener(Podcast3417_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onClick(View view)
	{
		episode.pausePlayback();
	}

	PlayPauseClickListener(Podcast3417_Episode episode, byte b)
	{
		this(episode);
	}
}
