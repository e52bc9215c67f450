package com.mivorio.dev86290.app230919;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that receives broadcasts from a SetRingtoneService. 
 */
public class Podcast3417$SetRingtoneReceiver extends BroadcastReceiver {

	final private Podcast3417 activity;

	/**
	 * The activity is held only while this receiver is registered; onStop unregisters it and drops
	 * the field.
	 */
	public Podcast3417$SetRingtoneReceiver(Podcast3417 activity) {
		this.activity = activity;
	}

	/**
	 * Respond to broadcast messages. Neither the result nor errors are reported.
	 */
    @Override 
    public void onReceive(Context context, Intent intent) { 
    } 
}
