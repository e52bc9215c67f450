package com.mivorio.dev86290.app230919;

/**
 * Each run toggles the time text between VISIBLE (0) and INVISIBLE (4), which keeps its layout
 * space.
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
			if (episode.pendingFlag)
			{
				episode.currentTimeText.setVisibility(0);
			}
			else
			{
				episode.currentTimeText.setVisibility(4);
			}
			if (!episode.pendingFlag)
			{
				episode.pendingFlag = true;
			}
			else
			{
				episode.pendingFlag = false;
			}
		}
	}
}
