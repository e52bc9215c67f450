/*
 * Runs on the IntentService worker thread, one request at a time. Each request reads the whole
 * private file into memory, unmarshalls the bytes into a Parcel and rebuilds the map through its
 * parcel constructor. It then broadcasts the outcome together with the file name. The cancelled
 * flag, set by onDestroy, is checked before any reading, so requests still queued answer without
 * touching the file.
 */
package com.mivorio.dev86290.app230919;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an AudioCacheMap back from the named private file, one request at a time, and answers
 * with a LOADED broadcast that carries the map (an empty one when the file does not exist yet),
 * or with CANCELLED or ERROR.
 */
public class AudioCacheLoader extends IntentService {
	/**
	 * Set when the service is destroyed; requests still waiting then answer CANCELLED.
	 */
	private volatile boolean cancelled;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FILENAME");
		AudioCacheMap cache = null;
		String result = "LOADED";
		if (cancelled) {
			result = "CANCELLED";
		} else if (filename == null) {
			result = "ERROR";
		} else {
			try {
				cache = read(filename);
			} catch (FileNotFoundException e) {
				cache = new AudioCacheMap();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				result = "ERROR";
			}
		}
		// The result becomes the end of the action, e.g. "...AudioCacheLoader.broadcast.LOADED".
		// The map is attached only when one was built, so ERROR and CANCELLED carry the file name
		// alone.
		Intent i = new Intent("com.mivorio.dev86290.app230919.AudioCacheLoader.broadcast." + result);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev86290.app230919.extra.FILENAME", filename);
		if (cache != null) {
			i.putExtra("com.mivorio.dev86290.app230919.extra.AUDIO_CACHE", cache);
		}
		sendBroadcast(i);
	}

	private AudioCacheMap read(String filename) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = openFileInput(filename);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
			// unmarshall leaves the position at the end of the data, so it is rewound before the
			// constructor reads the entry count.
			parcel.setDataPosition(0);
			return new AudioCacheMap(parcel, (byte) 0);
		} finally {
			// Recycled only after the constructor has copied every entry out of the parcel.
			parcel.recycle();
		}
	}
}
