/*
 * Closes the track-info loading dialog and shows a long toast saying track info for that item
 * could not be fetched.
 */
package com.mivorio.dev86290.app230919;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
	final Podcast3417 podcast;

	TrackInfoErrorToast(Podcast3417 p_podcast)
	{
		this.podcast = p_podcast;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(Podcast3417.DLG_GETTING_TRACK_INFO);
		Toast.makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
