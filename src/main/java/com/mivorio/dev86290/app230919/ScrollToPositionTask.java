/*
 * Scrolls the track-info view to the saved vertical offset trackInfoScrollY, always with
 * horizontal position zero.
 */
package com.mivorio.dev86290.app230919;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable
{
	final Podcast3417 podcast;
	final ScrollView view;

	ScrollToPositionTask(Podcast3417 podcast, ScrollView view)
	{
		this.podcast = podcast;
		this.view = view;
	}

	@Override
	public final void run()
	{
		this.view.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
