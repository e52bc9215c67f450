/*
 * Clears the showingTrackInfo flag when the track-info dialog is cancelled, so it no longer counts
 * as open.
 */
package com.mivorio.dev86290.app230919;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener
{
	final Podcast3417 podcast;

	DialogCancelFlagListener(Podcast3417 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		this.podcast.showingTrackInfo = false;
	}
}
