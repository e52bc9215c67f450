/*
 * Refreshes the owning activity's list highlight, seek bar, elapsed-time label and title line from
 * audio-service broadcasts. Every broadcast is ignored unless the activity and the service hold
 * the same playlist, so another player's updates never reach this screen.
 */
package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A BroadcastReceiver that receives broadcasts from an AudioService.
 */
public class Podcast3417$AudioServiceReceiver extends BroadcastReceiver {

	final private Podcast3417 activity;

	public Podcast3417$AudioServiceReceiver(Podcast3417 activity) {
		this.activity = activity;
	}

	/**
	 * Handle receipt of a broadcast action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This unbraced if governs the whole else-if chain below, so all three actions are dropped
		// whenever isPlayingPlaylist() is false.
		if (activity.isPlayingPlaylist())
		if ("com.mivorio.dev86290.app230919.broadcast.STATE_CHANGED".equals(action)) {
			// Update highlighted item, if visible.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev86290.app230919.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.progressBar != null) {
				// A missing extra yields 0, which moves the bar back to its start.
				int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app230919.extra.SEEK_POSITION", 0);
				activity.progressBar.setProgress(seekPosition);
				
				String timeStr = FormatUtils.formatMillis(seekPosition);
				// Looked up lazily because the activity's onStop sets this view to null.
				if (activity.timeCurrentView == null) {
					activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
				}
				if (activity.timeCurrentView != null) {
					activity.timeCurrentView.setText(timeStr);
				}
			}
		} else if ("com.mivorio.dev86290.app230919.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.ERROR_MESSAGE");
			if (message != null) {
				// Goes through setTrackTitle so the message is also kept in statusText and
				// survives recreation through the saved-instance bundle.
				activity.setTrackTitle(message);
			}
		}
	}

}
