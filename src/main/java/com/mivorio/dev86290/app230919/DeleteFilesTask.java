/*
 * Runs File.delete on each path in the background and reports the combined result on the main
 * thread.
 */
package com.mivorio.dev86290.app230919;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread, then tells the callback whether all of them went.
 */
final class DeleteFilesTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	DeleteFilesTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// Starts true, so an empty list of paths reports success.
		boolean deleted = true;
		for (String path : paths) {
			// Using &= rather than && still tries every remaining file after one fails.
			deleted &= new File(path).delete();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		// onPostExecute runs on the main thread, so the callback may touch views.
		callback.onFileDeleted(deleted);
	}
}
