/*
 * Counterpart of AudioCacheLoader, run on its own worker thread. It writes the map in its parcel
 * form (count, then key/item pairs), marshalls the parcel and writes the bytes to a private file,
 * replacing what was there. A destroyed service gives CANCELLED, and a missing file name or map
 * gives ERROR, without writing anything. The reply names only the file, never the map.
 */
package com.mivorio.dev86290.app230919;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to the named private file, one request at a time, and
 * answers with a SAVED, CANCELLED or ERROR broadcast naming the file.
 */
public class AudioCacheSaver extends IntentService {
	/**
	 * Set when the service is destroyed; requests still waiting then answer CANCELLED.
	 */
	private volatile boolean cancelled;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
		AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev86290.app230919.extra.AUDIO_CACHE");
		String result = "SAVED";
		if (cancelled) {
			result = "CANCELLED";
		} else if (filename == null || cache == null) {
			result = "ERROR";
		} else {
			// The finally block recycles the parcel whether the write succeeds or throws.
			Parcel parcel = Parcel.obtain();
			try {
				cache.writeToParcel(parcel, 0);
				// MODE_PRIVATE overwrites any earlier content, so the file always holds the latest
				// map only.
				FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);
				try {
					out.write(parcel.marshall());
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = "ERROR";
			} finally {
				parcel.recycle();
			}
		}
		Intent i = new Intent("com.mivorio.dev86290.app230919.AudioCacheSaver.broadcast." + result);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev86290.app230919.extra.FILENAME", filename);
		sendBroadcast(i);
	}
}
