/*
 * Subclasses implement onTouchEvent and isInProgress; the listener field is package-visible and
 * never assigned here, so whoever creates a controller must set it.
 */
package com.mivorio.dev86290.app230919;

import android.view.MotionEvent;

/**
 * Turns touch events into pinch zoom calls on its listener.
 */
abstract class ZoomController {

	ScaleListener listener;

	abstract boolean onTouchEvent(MotionEvent event);

	/** True while a pinch is going on. */
	abstract boolean isInProgress();
}
