/*
 * Downloads one URL per queued intent into a file or folder and reports each stage as a broadcast:
 * downloading, downloaded, error or cancelled, with broadcastProgress for byte counts. Cancel
 * intents are handled first in onStartCommand on the main thread. A cancel with no URI, or one
 * naming the URL now downloading, flags the running download and stops the service. A cancel
 * naming any other URL is recorded in cancelledUrls and queued, so onHandleIntent skips that URL
 * when its turn comes. After downloadFile returns, onHandleIntent reads the cancelled flag to
 * choose between the cancelled and downloaded broadcasts.
 */
package com.mivorio.dev86290.app230919;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FileDownloader extends IntentService {

	/**
	 * Callback of the most recent download, replaced on each download. Both cancel paths set its
	 * cancelled field, and it keeps pointing at the last download after that download ends.
	 */
	DownloadCallback callback;

	/**
	 * Set by a cancel or by onDestroy and never cleared in this class, so it holds for the rest of
	 * this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Written by the worker thread and compared by onStartCommand on the main thread, hence
	 * volatile; it keeps the last URL after its download finishes.
	 */
	private volatile String currentUrl;

	/**
	 * URLs named by a cancel that came before their download began.
	 */
	private final Set<String> cancelledUrls = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns null for null arguments or on IOException, after an error broadcast. A folder target
	 * gets the name guessed from the URL, for example folder /sdcard/dl with .../a.jpg resolves to
	 * /sdcard/dl/a.jpg. Throws IllegalArgumentException if no name can be guessed.
	 */
	private File downloadFile(String fromUri, String toFile,
			String sAcceptableMimeTypeList, Collection unacceptableMimeTypes,
			boolean overwrite) {

		if (fromUri == null || toFile == null)
			return null;

		File f = new File(toFile);
		if (f.isDirectory()) {
			String filename = URLUtil.guessFileName(fromUri, null, null);
			if (filename == null) {
				throw new IllegalArgumentException("Could not determine filename.");
			}
			f = new File(f, filename);
		}

		// An existing file is returned without any transfer or DOWNLOADING broadcast, so the
		// caller still reports it as downloaded.
		if (!overwrite && f.exists()) {
			return f;
		}

		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiManager.WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (wl != null) {
				// Not reference counted, so the single release in finally frees the lock.
				wl.setReferenceCounted(false);
				try {
					wl.acquire();
				} catch (UnsupportedOperationException e) {
					// A refused acquire is only logged and the download goes ahead without the
					// lock.
					e.printStackTrace();
				}
			}

			String downloadingToPath = f.getAbsolutePath();

			Intent i = new Intent();
			i.setAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.DOWNLOADING");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", fromUri);
			i.putExtra("com.mivorio.dev86290.app230919.extra.TO_PATH", downloadingToPath);
			this.sendBroadcast(i);

			callback = new DownloadCallback(this, fromUri);

			FileDownload.download(fromUri, f, sAcceptableMimeTypeList,
					unacceptableMimeTypes, callback);

		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage());
			return null;
		} finally {
			// Runs on every exit from the try, including runtime exceptions thrown by the
			// transfer.
			if (wl != null) {
				if (wl.isHeld()) {
					wl.release();
				}
			}
		}

		return f;
	}

	private void broadcastCancelled(String fromUri) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.CANCELLED");
		i.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", fromUri);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		FileDownloader.this.sendBroadcast(i);
	}
	
	private void broadcastError(String fromUri, String msg) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", fromUri);
		i.putExtra("com.mivorio.dev86290.app230919.extra.ERROR_MESSAGE", msg);
		FileDownloader.this.sendBroadcast(i);
	}

	/**
	 * Package-visible so other classes in this package can report byte counts; both numbers are
	 * passed on as given.
	 */
	final void broadcastProgress(String uriString, long downloaded,
			long contentLength) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.PROGRESS");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", uriString);
		i.putExtra("com.mivorio.dev86290.app230919.extra.PROGRESS_BYTES", downloaded);
		i.putExtra("com.mivorio.dev86290.app230919.extra.TOTAL_BYTES", contentLength);
		FileDownloader.this.sendBroadcast(i);
	}
	
	@Override
	public void onDestroy() {

		// Lets onHandleIntent report cancelled for a download still under way.
		cancelled = true;

		if (callback != null)
			callback.cancelled = true;

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// A download that a cancel marked is skipped; a cancel that no download took answers for
		// itself.
		String requestedUri = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI");
		if (cancelledUrls.remove(requestedUri)) {
			broadcastCancelled(requestedUri);
			return;
		}
		// A cancel whose URL was already taken from cancelledUrls by its download ends here
		// silently.
		if ("com.mivorio.dev86290.app230919.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;

		currentUrl = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI");
		String targetPath = intent
				.getStringExtra("com.mivorio.dev86290.app230919.extra.TO_PATH");

		String sAcceptableMimeTypeList = intent
				.getStringExtra("com.mivorio.dev86290.app230919.extra.ACCEPT_HEADER");

		ArrayList<String> unacceptableMimeTypes = intent
				.getStringArrayListExtra("com.mivorio.dev86290.app230919.extra.UNACCEPTABLE_MIME_TYPES");

		// Defaults to true, so a missing extra replaces any existing file.
		boolean overwrite = intent.getBooleanExtra(
				"com.mivorio.dev86290.app230919.extra.OVERWRITE", true);

		if (currentUrl == null || targetPath == null) {
			// With a null URL the error broadcast carries a null FROM_URI.
			broadcastError(currentUrl,"Invalid Parameters");
			return;
		}

		File target = downloadFile(currentUrl, targetPath,
				sAcceptableMimeTypeList, unacceptableMimeTypes, overwrite);

		// Checked before the result, so a cancel during the transfer wins even when downloadFile
		// returned a file.
		if (cancelled) {
			broadcastCancelled(currentUrl);
			return;
		}
		
		if (target != null) {
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", false);
			String downloadedToPath = target.getAbsolutePath();

			Intent i = new Intent();
			i.setAction("com.mivorio.dev86290.app230919.FileDownloader.broadcast.DOWNLOADED");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("com.mivorio.dev86290.app230919.extra.FROM_URI", currentUrl);
			i.putExtra("com.mivorio.dev86290.app230919.extra.TO_PATH", downloadedToPath);
			i.putExtra("com.mivorio.dev86290.app230919.extra.AUTOPLAY", autoplay);
			sendBroadcast(i);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		String action = intent.getAction();
		if (action == null || !action.equals("com.mivorio.dev86290.app230919.FileDownloader.action.CANCEL")) {
			return super.onStartCommand(intent, flags, startId);
		}

		// a cancel request without a URI cancels whatever is downloading
		String uriString = intent.getStringExtra("com.mivorio.dev86290.app230919.extra.FROM_URI");
		if (uriString != null) {
			// A cancel naming another URL, or an empty one, waits in the queue behind that URL's
			// download, which it marks to be skipped.
			if (!(uriString.length() > 0 && uriString.equals(currentUrl))) {
				cancelledUrls.add(uriString);
				return super.onStartCommand(intent, flags, startId);
			}
		}

		// Cancels the running download.
		cancelled = true;

		if (callback != null)
			callback.cancelled = true;

		// If nothing has downloaded yet, currentUrl is null and the broadcast carries no URI.
		broadcastCancelled(currentUrl);
		
		stopSelf();

		// Returning without calling super keeps this cancel intent out of the work queue.
		return START_NOT_STICKY;
	}
}
