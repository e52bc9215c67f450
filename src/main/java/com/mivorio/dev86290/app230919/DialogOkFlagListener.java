/*
 * Clears the showingTrackInfo flag when the dialog's button is pressed, so the track-info dialog
 * no longer counts as open.
 */
package com.mivorio.dev86290.app230919;

import android.content.DialogInterface;

final class DialogOkFlagListener implements DialogInterface.OnClickListener
{
	final Podcast3417 podcast;

	DialogOkFlagListener(Podcast3417 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		this.podcast.showingTrackInfo = false;
	}
}
