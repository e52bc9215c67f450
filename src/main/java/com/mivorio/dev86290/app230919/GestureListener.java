/*
 * Turns a double tap into an animated zoom to whatever the view's computeTarget returns and a drag
 * into a pan of the zoomed image, both acting on the one ImageViewTouch it holds.
 */
package com.mivorio.dev86290.app230919;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Double tap steps the zoom by computeTarget; a drag pans the zoomed image.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {

	private final ImageViewTouch view;

	GestureListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Zooms around the view's centre over 200 ms; computeTarget gets the current and largest
		// zoom.
		view.zoomTo(view.computeTarget(view.getScale(), view.getMaxZoom()), 200);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// While pinching, or at the fitted scale 1 or below, the drag is left unhandled so nothing
		// pans.
		if (view.pinching || view.getScale() <= 1f) {
			return false;
		}
		// GestureDetector gives the distance as previous minus current position, so it is negated
		// to move the image with the finger.
		view.panBy(-distanceX, -distanceY);
		return true;
	}
}
