/*
 * Image view that sends every touch to a zoom controller picked by platform version, and to a
 * gesture detector when no pinch is in progress. When a touch ends it snaps the scale back into
 * the range 1 to the maximum zoom. computeTarget steps zoom up by a third of the maximum and then
 * back to 1.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Extends ImageViewTouchBase with gesture and pinch-zoom handling.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	ZoomController zoomController;

	protected int touchSlop;
	protected float zoomStep;
	protected float baseScale;
	protected boolean pinching;
	
	protected int direction;

	protected GestureDetector gestureDetector;

	protected ScaleListener scaleListener;
	protected GestureListener gestureListener;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void init() {
		super.init();
		
		touchSlop = ViewConfiguration.getTouchSlop();
		
		gestureListener = new GestureListener(this);
		scaleListener = new ScaleListener(this);

		// pick the zoom implementation that the platform supports
		Context context = getContext();
		ZoomController controller;
		// Build.VERSION.SDK is a string, so it is parsed before comparing.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			controller = new LegacyZoomController(context);
		} else {
			controller = new FroyoZoomController(context);
		}
		controller.listener = scaleListener;
		zoomController = controller;

		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		} else {
			// The final true tells the detector to ignore multitouch.
			gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
		}

		baseScale = 1f;
		direction = 1;
	}

	@Override
	protected final void onZoom(float scale) {
		super.onZoom(scale);
		if (!zoomController.isInProgress()) {
			// Only updated outside a pinch, so it keeps the scale the pinch started from.
			baseScale = scale;
		}
	}

	/**
	 * With maxZoom 3, zoomStep is 1: scale 1 goes to 2; at 2, 2+2 exceeds 3, so it returns 3 and
	 * direction becomes -1; the next call returns 1.
	 */
	protected final float computeTarget(float scale, float maxZoom) {
		if (direction == 1) {
			if (zoomStep * 2f + scale <= maxZoom) {
				scale += zoomStep;
			} else {
				direction = -1;
				scale = maxZoom;
			}
		} else {
			direction = 1;
			scale = 1f;
		}
		return scale;
	}

	@Override
	public final void setImage(ImageSource img, boolean reset) {
		super.setImage(img, reset);
	    // Recomputed for each image, since the maximum zoom depends on it.
	    zoomStep = getMaxZoom() / 3f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		zoomController.onTouchEvent(event);

		if (!zoomController.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			pinching = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Under-zoom snaps back fast, over-zoom slowly.
			if (getScale() < 1f) {
				zoomTo(1f, 50);
			}
			if (getScale() > getMaxZoom()) {
				zoomTo(getMaxZoom(), 500);
			}
			break;
		}

		return true;
	}

}
