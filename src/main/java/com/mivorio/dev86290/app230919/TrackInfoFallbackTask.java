/*
 * Shows the track-info dialog with only the item's title and description after metadata could not
 * be read. It first closes the loading dialog and clears the lookup state. The analytics label
 * marks this as the error path.
 */
package com.mivorio.dev86290.app230919;

final class TrackInfoFallbackTask implements Runnable
{
	final Podcast3417 podcast;
	final AudioItem item;

	TrackInfoFallbackTask(Podcast3417 p_podcast, AudioItem p_item)
	{
		this.podcast = p_podcast;
		this.item = p_item;
	}

	@Override
	public final void run()
	{
		this.podcast.removeDialog(Podcast3417.DLG_GETTING_TRACK_INFO);
		this.podcast.clearTrackInfoTask();
		this.podcast.finishTrackInfoLoad();
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.formatTrackInfo();
		// The flag is set before the dialog opens; the dialog's OK and cancel listeners reset it.
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(Podcast3417.DLG_TRACK_INFO);
		AnalyticsHelper.trackWrapperEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
