/*
 * Pinch listener for ImageViewTouch: on each scale step it sets the view's pinching flag and zooms
 * about the fingers' focus point.
 */
package com.mivorio.dev86290.app230919;

import android.view.ScaleGestureDetector;

/**
 * Zooms the view by each step of a pinch, around the fingers' focus. The view pulls the scale
 * back into range when the fingers lift.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	private final ImageViewTouch view;

	ScaleListener(ImageViewTouch view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.pinching = true;
		// Each step multiplies the current scale, so factors compound; two steps of 1.1 from scale
		// 1 give 1.21.
		view.zoomTo(view.getScale() * detector.getScaleFactor(), detector.getFocusX(),
				detector.getFocusY());
		return true;
	}
}
