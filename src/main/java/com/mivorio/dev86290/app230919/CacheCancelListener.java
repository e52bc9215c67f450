package com.mivorio.dev86290.app230919;

import android.content.DialogInterface;

final class CacheCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast3417 podcast;

	CacheCancelListener(Podcast3417 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		// Cancels the running cache refresh task and clears the track-info state. Without a
		// refresh task, cancelling does nothing.
		if (podcast.cacheRefreshTask != null)
		{
			podcast.cacheRefreshTask.cancel(true);
			podcast.finishTrackInfoLoad();
			podcast.clearTrackInfoTask();
			podcast.removeDialog(Podcast3417.DLG_GETTING_TRACK_INFO);
		}
	}
}
