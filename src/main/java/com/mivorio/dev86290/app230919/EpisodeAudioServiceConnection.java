/*
 * Runs when the episode screen binds to the audio service and decides whose playlist wins. If the
 * screen has its own playlist, it adopts the service's instance when the items match; otherwise it
 * replaces the service's playlist unless playback is preparing, playing or paused. If the screen
 * has none, it takes the service's playlist only when that playlist names this activity. Results
 * go straight into the episode's audioService, audioBound and playlist fields.
 */
package com.mivorio.dev86290.app230919;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this episode to the audio service and reconciles its playlist with the one the service
 * already holds.
 */
final class EpisodeAudioServiceConnection implements ServiceConnection
{
	final Podcast3417_Episode episode;

	EpisodeAudioServiceConnection(Podcast3417_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a LocalBinder holding an AudioService, or this cast throws.
		episode.audioService = (AudioService) ((LocalBinder) binder).getService();
		if (episode.audioService != null)
		{
			// Unlike the cache connection, the bound flag is set only when a service came back.
			episode.audioBound = true;
			// The seek bar is synced before any playlist change below.
			episode.syncSeekBar();
			if (episode.playlist != null)
			{
				Playlist playlist = episode.audioService.getPlaylist();
				// The service holds a playlist with tracks, so the two must be reconciled.
				if ((playlist != null) && (playlist.getTrackCount() != 0))
				{
					if (episode.playlist.hasSameItems(playlist))
					{
						// With identical items, the service's instance is adopted so both sides
						// share one playlist.
						episode.playlist = playlist;
					}
					else
					{
						PlaybackState state = playlist.getPlayerState();
						// A different playlist replaces the service's only when nothing is
						// preparing, playing or paused, so active playback continues.
						if ((state != PlaybackState.Preparing) && (state != PlaybackState.Playing) && (state != PlaybackState.Paused))
						{
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.preparePlaylist();
						}
					}
				}
				else
				{
					// The service has nothing to play, so the screen's playlist is handed over and
					// prepared.
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.preparePlaylist();
				}

				// Refreshes the menu so its items reflect the playlist now in use.
				episode.invalidateOptionsMenu();
				// When this screen reopens on the track the service holds paused, the ticker is
				// restarted.
				if ((episode.audioService != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex) && (episode.audioService.playbackState == PlaybackState.Paused))
				{
					AudioItem item = episode.playlist.getCurrentItem();
					if ((item != null) && (item.isSameItem(episode.audioService.getCurrentItem())))
					{
						episode.startTicker();
					}
				}
			}
			else
			{
				Playlist playlist = episode.audioService.getPlaylist();
				// With no playlist of its own, the screen adopts the service's playlist only when
				// its type is 2 and it names this activity's class.
				if ((playlist != null) && (playlist.getTrackCount() > 0) && (episode.audioService.getPlaybackType() == 2))
				{
					String className = episode.getClass().getName();
					// A class name that contains the stored name also matches, e.g. a stored
					// "Podcast3417_Episode" matches the full name
					// "com.mivorio.dev86290.app230919.Podcast3417_Episode".
					if ((className.equals(playlist.getActivityClassName())) || (className.contains(playlist.getActivityClassName())))
					{
						episode.playlist = playlist;
						// Shows the track the service is currently on.
						Podcast3417_Episode.showTrack(episode, episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.audioBound = false;
		// Clearing the field keeps later calls from using a service that is gone.
		episode.audioService = null;
	}
}
