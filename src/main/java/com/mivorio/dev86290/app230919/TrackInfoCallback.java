/*
 * Receives the metadata lookup result for one item. It fills the activity's track-info fields,
 * taking artist, album and year from the result and title and description from the item. Then it
 * closes the loading dialog and opens the track-info dialog.
 */
package com.mivorio.dev86290.app230919;

final class TrackInfoCallback implements PlaylistLoadListener
{
	final Podcast3417 podcast;
	final AudioItem item;

	TrackInfoCallback(Podcast3417 p_podcast, AudioItem item)
	{
		this.podcast = p_podcast;
		this.item = item;
	}

	@Override
	public final void onPlaylistLoaded(PlaylistResult result)
	{
		podcast.removeDialog(Podcast3417.DLG_GETTING_TRACK_INFO);
		podcast.clearTrackInfoTask();
		podcast.trackInfoTitle = this.item.getTitle();
		if (result != null)
		{
			podcast.trackInfoArtist = result.getArtist();
			podcast.trackInfoAlbum = result.getAlbum();
			podcast.trackInfoYear = result.getYear();
		}
		else
		{
			// A null result leaves artist, album and year empty, and the track-info dialog still
			// opens.
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = this.item.getDescription();
		podcast.formatTrackInfo();
		// The flag is set before the dialog opens; the dialog's OK and cancel listeners reset it.
		podcast.showingTrackInfo = true;
		podcast.finishTrackInfoLoad();
		podcast.showDialog(Podcast3417.DLG_TRACK_INFO);
		AnalyticsHelper.trackWrapperEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
