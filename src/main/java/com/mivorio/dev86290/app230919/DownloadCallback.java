/*
 * Carries one download's uri so that each progress report goes out tagged with it.
 */
package com.mivorio.dev86290.app230919;

/**
 * Links one running FileDownload to its FileDownloader: progress goes out as the downloader's
 * PROGRESS broadcast, and the downloader sets cancelled to stop the transfer.
 */
final class DownloadCallback {
	final FileDownloader downloader;
	final String uri;
	/**
	 * Volatile, so a cancel set on another thread is seen by the download loop, which checks it
	 * before each read.
	 */
	volatile boolean cancelled;

	DownloadCallback(FileDownloader downloader, String uri) {
		this.downloader = downloader;
		this.uri = uri;
	}

	void onProgress(long downloaded, long contentLength) {
		// Forwards the counts unchanged; contentLength is -1 when the server sent no length.
		downloader.broadcastProgress(uri, downloaded, contentLength);
	}
}
