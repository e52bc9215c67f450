/*
 * Callback for a ShoutcastInfoTask started for one item. Without usable info it hands the item to
 * TrackInfoFallbackTask; with info it fills the podcast's track-info fields, closes the loading
 * dialog and opens the info dialog.
 */
package com.mivorio.dev86290.app230919;

/**
 * Receives a live stream's information for one item and opens dialog 2 with it: the item's title
 * and description, and the stream's name, genre, description and bit rate. A server that could
 * not be reached leaves the item's own title and description.
 */
final class ShoutcastInfoCallback implements StreamCallback
{
	final Podcast3417 podcast;
	final AudioItem item;

	ShoutcastInfoCallback(Podcast3417 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo info)
	{
		// The identity check matches the shared empty() instance. Nothing on the podcast is
		// changed before the fallback runs.
		if ((info == null) || (info == StreamInfo.empty()))
		{
			new TrackInfoFallbackTask(podcast, item).run();
			return;
		}
		podcast.removeDialog(Podcast3417.DLG_GETTING_TRACK_INFO);
		podcast.clearTrackInfoTask();
		podcast.trackInfoTitle = item.getTitle();
		// The tag fields are cleared so the dialog shows nothing left over from an earlier track.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		StringBuilder text = new StringBuilder();
		// Non-empty parts are joined with newlines, and the bit rate gets its unit: name "Radio
		// X", an empty genre and description, and bit rate "128" give "Radio X\n128 kbit/s".
		for (String part : new String[] { info.getName(), info.getGenre(), info.getDescription(),
				(info.getBitrate().length() > 0) ? info.getBitrate() + " kbit/s" : "" })
		{
			if (part.length() > 0)
			{
				text.append((text.length() > 0) ? "\n" : "").append(part);
			}
		}
		podcast.trackInfoShoutcast = text.toString();
		podcast.trackInfoDescription = item.getDescription();
		// Runs only after every trackInfo field above has been set, and before the dialog is
		// shown.
		podcast.formatTrackInfo();
		podcast.showingTrackInfo = true;
		podcast.finishTrackInfoLoad();
		podcast.showDialog(Podcast3417.DLG_TRACK_INFO);
		AnalyticsHelper.trackWrapperEvent("Podcast", "Show Track Info", "Shoutcast");
	}
}
