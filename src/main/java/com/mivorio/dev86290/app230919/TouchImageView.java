/*
 * An ImageView that fits its bitmap into the view and lets the user pinch-zoom and drag it, all
 * through a single image matrix. onMeasure scales the image to fit, centres it and resets the zoom
 * to 1; it depends on the image size that the setImage overrides record. Every touch goes first to
 * a ScaleGestureDetector, whose listener keeps the zoom between 1 and maxZoom and scales around
 * the view centre. The touch listener pans only while zoomed in and turns a release at the
 * starting point into a click. After each pan or zoom, fixTrans pulls the translation back so the
 * image stays within its allowed range.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
	Context context;

	// this matrix is used to move and zoom the image
	Matrix matrix = new Matrix();

	// we can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * DRAG is set by a one-finger down, ZOOM by the scale detector, and NONE by any finger
	 * lifting.
	 */
	int mode = NONE;

	// remember some things for zooming
	PointF lastTouch = new PointF();
	PointF startTouch = new PointF();
	float minScale = 1f;
	float maxZoom = 3f;
	float[] matrixValues;
	ScaleGestureDetector scaleDetector;
	float minTransX, minTransY;
	float displayWidth, displayHeight;
	/**
	 * Zoom relative to the fitted size, kept in the range 1 to maxZoom by onScale.
	 */
	float currentZoom = 1f;
	float imageWidth, imageHeight;
	float offsetY, offsetX;
	float viewHeight, viewWidth; // Size of view after it is measured

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener2());

		// sets up the matrix used to move and zoom image
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				
				// The detector sees each event first, so onScaleBegin can switch mode to ZOOM
				// before the switch below reads it.
				scaleDetector.onTouchEvent(event);

				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						if (scaleDetector.isInProgress()) {
							// handled by onScale
						}
						else {
							lastTouch.set(event.getX(), event.getY());
							startTouch.set(lastTouch);
							mode = TouchImageView.DRAG;
						}
						break;
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						// Check for single tap
						boolean singleTap = (mode == TouchImageView.ZOOM && event.getActionIndex() == 1)
								|| (mode == TouchImageView.DRAG && (
									Math.round(event.getX()) == Math.round(startTouch.x) &&
									Math.round(event.getY()) == Math.round(startTouch.y) ));
						// A drag released at its start point, compared in rounded pixels, counts
						// as a tap; a second pointer lifting in ZOOM also counts, but only DRAG
						// leads to performClick.
						if (singleTap) {
							if (mode == TouchImageView.DRAG && mode != TouchImageView.ZOOM) {
								v.performClick();
							}
						}
						
						// Any finger lifting ends the gesture, so panning resumes only after a
						// fresh ACTION_DOWN.
						mode = TouchImageView.NONE;
						break;

					case MotionEvent.ACTION_MOVE:
						// At zoom 1 the fitted image never exceeds the view, so panning is
						// skipped.
						if (mode == TouchImageView.DRAG && currentZoom > 1.0f)  // drag while zoomed in
						{
							float deltaX = event.getX() - lastTouch.x;
							float deltaY = event.getY() - lastTouch.y;

							// Each axis moves only when the zoomed content is larger than the view
							// on that axis.
							float fixTransX = getFixDragTrans(deltaX, viewWidth, displayWidth * currentZoom);
							float fixTransY = getFixDragTrans(deltaY, viewHeight, displayHeight * currentZoom);
							matrix.postTranslate(fixTransX, fixTransY);
							fixTrans();

							// lastTouch is updated only when a move is applied, so each delta
							// covers one event.
							lastTouch.set(event.getX(), event.getY());
						}
						break;
				}

				setImageMatrix(matrix);
				invalidate();
				return true; // indicate event was handled
				
			}
		});
	}
	
	void fixTrans() {
		matrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];

		float fixTransX = getFixTrans(transX, viewWidth, displayWidth * currentZoom);
		float fixTransY = getFixTrans(transY, viewHeight, displayHeight * currentZoom);

		if (fixTransX != 0 || fixTransY != 0) matrix.postTranslate(fixTransX, fixTransY);
	}

	/**
	 * The allowed range is from viewSize minus contentSize up to 0 when the content is larger, and
	 * the reverse when it is smaller; the result is the shift back into that range. Example: with
	 * view 400 and content 600 the range is -200 to 0, so a trans of 50 returns -50 and a trans of
	 * -250 returns 50.
	 */
	float getFixTrans(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;

		if (contentSize <= viewSize) {
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}

		if (trans < minTrans)
			return -trans + minTrans;
		if (trans > maxTrans)
			return -trans + maxTrans;
		return 0;
	}

	float getFixDragTrans(float delta, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Example: with a zoomed width of 800, a view width of 400 and direction 1, an absolute
		// translation of 1 or less fails the first test and 401 or more fails the second.
		matrix.getValues(matrixValues);
		float x = Math.abs(matrixValues[Matrix.MTRANS_X]);
		float zoomedWidth = Math.round(displayWidth * currentZoom);
		if (zoomedWidth < viewWidth) return false;
		if (x - direction <= 0) return false;
		if (x + viewWidth - direction >= zoomedWidth) return false;
		return true;
	}
	
	// fits the image into the view and centers it
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Fit ratio example: a view of 400x800 and an image of 200x200 give min(2,4)=2, a 400x400
		// image, offsets of 0 and 200, and display sizes of 400 and 400.
		float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		matrix.setScale(scale, scale);
		setImageMatrix(matrix);

		// Each measure pass resets the zoom to 1 and drops any pinch or pan.
		currentZoom = 1f;
		offsetY = viewHeight - imageHeight * scale;
		offsetX = viewWidth - scale * imageWidth;
		// center the image
		offsetY = offsetY/2;
		offsetX = offsetX/2;
		matrix.postTranslate(offsetX, offsetY);
		displayWidth = viewWidth - 2*offsetX;
		displayHeight = viewHeight - 2*offsetY;
		minTransX = viewWidth*currentZoom - viewWidth - (2*offsetX*currentZoom);
		minTransY = viewHeight*currentZoom - viewHeight - (2*offsetY*currentZoom);
		
		setImageMatrix(matrix);
	}
	
	// These override the ImageView setImage... methods so we can use them to get the height and width of the source image
	@Override
	public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
        	imageWidth = bm.getWidth();
        	imageHeight = bm.getHeight();
        }
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
        if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			if (bd.getBitmap() != null) {
				imageWidth = bd.getBitmap().getWidth();
				imageHeight = bd.getBitmap().getHeight();
			}
		}
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// Routes through setImageDrawable so resource images also record their size; a drawable
		// that is not a BitmapDrawable keeps the previous size.
		setImageDrawable(getDrawable());
	}
	
	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	private class ScaleListener2 extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Marks ZOOM so that the end of a pinch is not taken for a drag tap.
			mode = TouchImageView.ZOOM;
			return true;
		}
		

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is clamped to keep the zoom in range: at a zoom of 2.5 with maxZoom 3, a
			// factor of 1.5 would reach 3.75, so the zoom becomes 3 and the factor becomes
			// 3/2.5=1.2.
			float scaleFactor = detector.getScaleFactor();
			
			float origScale = currentZoom;
			currentZoom *= scaleFactor;
			if (currentZoom > maxZoom) {
				currentZoom = maxZoom;
				scaleFactor = maxZoom / origScale;
			}
			else if (currentZoom < 1f) {
				currentZoom = 1f;
				scaleFactor = 1f / origScale;
			}
			
			// zoom on center point
			float scaledAdjustX = viewWidth * scaleFactor;
			float scaledAdjustY = viewHeight * scaleFactor;
			matrix.postScale(scaleFactor, scaleFactor);
			matrix.postTranslate((viewWidth - scaledAdjustX) / 2, (viewHeight - scaledAdjustY) / 2);
			
			// Zooming out can leave the image past its range, so the translation is clamped after
			// every scale step.
			fixTrans();
			return true;
		}
	}
}
