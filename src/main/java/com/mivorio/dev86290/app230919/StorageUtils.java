/*
 * Static-only check: a read-only mount or a missing card gives false, because only the
 * MEDIA_MOUNTED state matches.
 */
package com.mivorio.dev86290.app230919;

import android.os.Environment;

/**
 * Whether external storage, where downloads go, is mounted for writing.
 */
final class StorageUtils {
	private StorageUtils() {
	}

	static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
