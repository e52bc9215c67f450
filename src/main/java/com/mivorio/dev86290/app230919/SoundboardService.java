/*
 * A playback service built on AudioService that maps intent actions onto its pause, skip, stop,
 * rewind, play and URL controls, and leaves the status, progress and control hooks empty.
 * onStartCommand dispatches each start intent by its action string. PLAY goes through
 * startPlayback, which seeks a track that is already playing back to the start before the
 * superclass handles the intent. Audio focus is requested as transient with ducking. onPrepared
 * marks the state playing and puts up a foreground notification. START_NOT_STICKY means the system
 * does not recreate the service on its own after killing it.
 */
package com.mivorio.dev86290.app230919;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	private static final String ACTION_PLAY = "com.mivorio.dev86290.app230919.soundboard.action.PLAY";
	private static final String ACTION_PAUSE = "com.mivorio.dev86290.app230919.soundboard.action.PAUSE";
	private static final String ACTION_STOP = "com.mivorio.dev86290.app230919.soundboard.action.STOP";
	private static final String ACTION_SKIP = "com.mivorio.dev86290.app230919.soundboard.action.SKIP";
	private static final String ACTION_REWIND = "com.mivorio.dev86290.app230919.soundboard.action.REWIND";
	private static final String ACTION_URL = "com.mivorio.dev86290.app230919.soundboard.action.URL";

	/**
	 * Fixed values handed to AudioService for this service's playback type and notification id.
	 */
	@Override
	final int getPlaybackType() {
		return 1;
	}
	
	@Override
	final int getNotificationId() {
		return 2;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}
	
	@Override
	public final String getPlayAction() { return ACTION_PLAY; }
	@Override
	public final String getPauseAction() { return ACTION_PAUSE; }
	@Override
	public final String getStopAction() { return ACTION_STOP; }
	@Override
	public final String getRewindAction() { return ACTION_REWIND; }
	@Override
	public final String getSkipAction() { return ACTION_SKIP; }

	/**
	 * The hooks do no extra work here, so pause, stop, skip, rewind and status or progress changes
	 * rely only on the superclass.
	 */
	@Override
	protected final void onStopHook() {}

	@Override
	protected final void onSkipHook() {}

	@Override
	protected final void onRewindHook() {}

	@Override
	protected final void onPauseHook() {}

	@Override
	protected final void onStatusChanged(String url) {}

	@Override
	protected final void onProgressChanged(String url, long progress) {}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Expects each start intent to carry an action; an action that matches none of the
		// constants below is ignored.
		String action = intent.getAction();

		if (action.equals(ACTION_PLAY)) {
			startPlayback(intent);
		} else if (action.equals(ACTION_PAUSE)) {
			pause();
		} else if (action.equals(ACTION_SKIP)) {
			skip();
		} else if (action.equals(ACTION_STOP)) {
			stop();
		} else if (action.equals(ACTION_REWIND)) {
			rewind();
		} else if (action.equals(ACTION_URL)) {
			handleUrl(intent);
		}

		return START_NOT_STICKY;
	}

	@Override
	final void startPlayback(Intent intent) {
		// Playing again while already playing rewinds to the start when the player allows seeking,
		// so the sound restarts rather than continuing from where it is.
		if (playbackState == PlaybackState.Playing) {
			if (mediaPlayer != null && mediaPlayer.canPerform(MediaAction.SEEK_TO)) {
				mediaPlayer.seekTo(0);
			}
		}
		super.startPlayback(intent);
	}
	
	@Override
	final void updateAudioFocus() {
		// Focus is requested only when it is missing and a requester exists; a refused request
		// leaves the state unchanged, so the next call tries again.
		if (audioFocusState != AudioFocusState.Focused && focusRequester != null) {
			// We don't have audio focus
			if (focusRequester.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
				audioFocusState = AudioFocusState.Focused;
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// The state is set first, then the notification shows the title with a playing suffix, and
		// then the service moves to the foreground.
		setPlaybackState(PlaybackState.Playing);
		showNotification(getTitle() + " (playing)");
		startForegroundNotification();
	}
	
}
