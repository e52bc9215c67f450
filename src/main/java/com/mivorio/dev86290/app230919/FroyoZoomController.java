/*
 * Feeds every touch event to a ScaleGestureDetector built on the inherited listener and reports
 * whether a pinch is under way.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch zoom through ScaleGestureDetector (SDK 8 and above).
 */
class FroyoZoomController extends ZoomController {

	/**
	 * Kept only to build the detector on first touch.
	 */
	private final Context context;
	private ScaleGestureDetector detector;

	FroyoZoomController(Context context) {
		this.context = context;
	}

	@Override
	boolean onTouchEvent(MotionEvent event) {
		// created on first use, as the listener is set after construction
		if (detector == null) {
			detector = new ScaleGestureDetector(context, listener);
		}
		// Returns the detector's own answer for whether it used the event.
		return detector.onTouchEvent(event);
	}

	@Override
	boolean isInProgress() {
		// Before the first touch there is no detector, so no pinch can be in progress.
		return detector != null && detector.isInProgress();
	}
}
