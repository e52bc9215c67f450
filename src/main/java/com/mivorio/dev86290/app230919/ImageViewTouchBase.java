/*
 * Draws the bitmap through two matrices: baseMatrix fits and centres it in the view, and
 * suppMatrix holds the user's zoom and pan on top. fit rebuilds the base on a new image or layout
 * change, and every zoom or pan ends in center, which pulls the image back into place and pushes
 * the combined matrix to the view. getScale reads the zoom from suppMatrix alone, so 1 means
 * fitted. The animated zoomTo steps the plain zoomTo every 10 ms on the handler.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an ImageSource fitted and centred in the view, zoomed by a scale of 1 (fitted) and up.
 */
public abstract class ImageViewTouchBase extends ImageView {

	/** The least of the largest zooms: a fitted image can always be zoomed three times. */
	static final float MIN_MAX_ZOOM = 3f;

	// fits the image into the view
	private final Matrix baseMatrix = new Matrix();
	// the zoom and pan on top of the fit
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Reused on each call, so the matrix that getImageViewMatrix returns changes with the next
	 * call and must not be kept.
	 */
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scratch array for reading suppMatrix's values without allocating.
	 */
	private final float[] matrixValues = new float[9];
	/**
	 * Bound to the thread that built the view, so the animation frames run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private Bitmap bitmap;

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs from the constructor, so a subclass's init override runs before that subclass's own
		// field initialisers.
		init();
	}

	protected void init() {
		// MATRIX scale type is required, or setImageMatrix has no effect on drawing.
		setScaleType(ScaleType.MATRIX);
	}

	/** Called with the new scale after each zoom step. */
	protected void onZoom(float scale) {
	}

	public void setImage(ImageSource img, boolean reset) {
		// A null source clears the image; fit then leaves baseMatrix at identity.
		bitmap = img == null ? null : img.getBitmap();
		setImageBitmap(bitmap);
		if (reset) {
			// Without reset the previous zoom and pan are kept on top of the new fit.
			suppMatrix.reset();
		}
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Refits only when the size or position changed.
		if (changed) {
			fit();
		}
	}

	private void fit() {
		// Reset first, so with no bitmap or no size yet the base is identity.
		baseMatrix.reset();
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			float width = getWidth();
			float height = getHeight();
			// Example: a 2160×1440 bitmap in a 1080×1920 view gives min(0.5, 1.333) = 0.5, so it
			// draws 1080×720, shifted down by (1920 − 720) / 2 = 600.
			float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f,
					(height - bitmap.getHeight() * scale) / 2f);
		}
		center();
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after the base, so zoom and pan work in view pixels.
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/** Keeps the image centred while it is smaller than the view, and its edges at the view's. */
	private void center() {
		if (bitmap != null) {
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			// Maps the bitmap's bounds to where they land on screen now.
			getImageViewMatrix().mapRect(rect);
			// The correction goes into suppMatrix, so the base fit stays untouched.
			suppMatrix.postTranslate(shift(rect.left, rect.right, getWidth()),
					shift(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(getImageViewMatrix());
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// Smaller than the view, the image is centred: an image spanning 0 to 600 in a 1000
			// view moves by 200.
			return (size - (end - start)) / 2f - start;
		} else if (start > 0) {
			// Larger, a gap on the leading side is closed: an image spanning 100 to 1500 moves by
			// −100.
			return -start;
		} else if (end < size) {
			// Larger, a gap on the trailing side is closed: an image spanning −600 to 800 in a
			// 1000 view moves by 200.
			return size - end;
		}
		return 0;
	}

	/** The zoom over the fitted image: 1 when fitted. */
	public float getScale() {
		suppMatrix.getValues(matrixValues);
		// Reads only the x scale, which holds as long as suppMatrix has no rotation or skew.
		return matrixValues[Matrix.MSCALE_X];
	}

	/** Four times the image's size over the view's, and at least MIN_MAX_ZOOM. */
	protected float getMaxZoom() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			// With no image or no size yet, the least value is returned.
			return MIN_MAX_ZOOM;
		}
		// Example: a 4000×3000 bitmap in a 1000×1000 view gives ratio 4 and a largest zoom of 16;
		// a 500×500 bitmap gives 2, which is raised to 3.
		float ratio = Math.max((float) bitmap.getWidth() / getWidth(),
				(float) bitmap.getHeight() / getHeight());
		return Math.max(MIN_MAX_ZOOM, ratio * 4f);
	}

	protected void zoomTo(float scale, float centerX, float centerY) {
		// The step is relative to the current zoom: going from 2 to 3 scales by 1.5.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		// Centring after the scale stops the zoom from leaving gaps at the edges.
		center();
		onZoom(getScale());
	}

	/** Zooms around the view's centre to scale, eased over durationMs. */
	protected void zoomTo(final float scale, final float durationMs) {
		final float centerX = getWidth() / 2f;
		final float centerY = getHeight() / 2f;
		// Each frame sets an absolute scale from this start value, so the frames do not compound.
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		// Drops any animation still running, so a new zoom replaces it.
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Clamped, so the last frame is computed at exactly durationMs and the loop then
				// stops.
				float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(oldScale + Easing.easeOutCubic(elapsed, scale - oldScale, durationMs),
						centerX, centerY);
				if (elapsed < durationMs) {
					// Frames are about 10 ms apart until the duration has passed.
					handler.postDelayed(this, 10);
				}
			}
		});
	}

	protected void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		// Centring after the move keeps a pan from dragging an edge into the view.
		center();
	}
}
