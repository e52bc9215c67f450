/*
 * Consumes no touch events and never reports a pinch in progress; the context it is given is
 * ignored.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Before SDK 8 there is no pinch: only the gestures (double tap) zoom.
 */
class LegacyZoomController extends ZoomController {

	LegacyZoomController(Context context) {
	}

	@Override
	boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch event unused.
		return false;
	}

	@Override
	boolean isInProgress() {
		return false;
	}
}
