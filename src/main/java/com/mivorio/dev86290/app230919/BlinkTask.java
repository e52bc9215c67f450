package com.mivorio.dev86290.app230919;

import android.view.View;

/**
 * Each run toggles the time text between VISIBLE and INVISIBLE, which keeps its layout space.
 */
final class BlinkTask implements Runnable
{
	final Podcast3417_Episode episode;

	BlinkTask(Podcast3417_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.currentTimeHidden)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			if (!episode.currentTimeHidden)
			{
				episode.currentTimeHidden = true;
			}
			else
			{
				episode.currentTimeHidden = false;
			}
		}
	}
}
