/*
 * Receives true only when every file given to the task was deleted.
 */
package com.mivorio.dev86290.app230919;

/**
 * Told by DeleteFilesTask whether its files were deleted.
 */
interface DeleteCallback {
	void onFileDeleted(boolean success);
}
