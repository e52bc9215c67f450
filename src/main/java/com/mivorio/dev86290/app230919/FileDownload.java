/*
 * Sends one GET, checks the status and MIME type, then copies the body to the file in 8 KB chunks
 * while reporting progress through the callback. Cancellation is polled between chunks. Any
 * exception or a cancel deletes the file in the outer finally, and exceptions still reach the
 * caller after this cleanup.
 */
package com.mivorio.dev86290.app230919;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * An HTTP download to a file. The body is refused when its MIME type is one of the unacceptable
 * ones; a refused, failed or cancelled download leaves no file behind.
 */
final class FileDownload {
	/** Least time between two progress reports, in milliseconds. */
	private static final long PROGRESS_INTERVAL = 250;

	private FileDownload() {
	}

	static void download(String from, File file, String accept, Collection unacceptableMimeTypes,
			DownloadCallback callback) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
		boolean complete = false;
		try {
			// With no accept value, the connection's default Accept header is left as is.
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			// Sends the request; any status other than 200 fails, including 206 and other 2xx
			// codes.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + from);
			}
			String type = connection.getContentType();
			// Compares the bare type in lower case, so "Audio/MPEG; charset=x" is checked as
			// "audio/mpeg"; entries in the set must be lower case.
			if (type != null && unacceptableMimeTypes != null
					&& unacceptableMimeTypes.contains(type.split(";")[0].trim().toLowerCase())) {
				throw new IOException("Unacceptable MIME type '" + type + "' for " + from);
			}
			// getContentLength gives -1 when the length is unknown, and then done never equals
			// total, so only the interval triggers reports.
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			// FileOutputStream overwrites any existing file at this path.
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				// Starting at 0 makes the first chunk always report, since now minus 0 exceeds the
				// interval.
				long reported = 0;
				int n;
				while (!callback.cancelled && (n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					// The done == total test makes the last chunk of a known-length body always
					// report, even within the interval.
					if (now - reported >= PROGRESS_INTERVAL || done == total) {
						reported = now;
						callback.onProgress(done, total);
					}
				}
				// A download cancelled after its last read still counts as incomplete, so its file
				// is deleted.
				complete = !callback.cancelled;
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
			// complete is still false after any exception, so partial files never remain.
			if (!complete) {
				file.delete();
			}
		}
	}
}
