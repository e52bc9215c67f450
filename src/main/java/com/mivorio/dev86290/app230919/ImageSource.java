/*
 * Wraps one Bitmap fixed at construction; getBitmap returns that same instance.
 */
package com.mivorio.dev86290.app230919;

import android.graphics.Bitmap;

/**
 * The image that an ImageViewTouchBase shows.
 */
public class ImageSource {

	private final Bitmap bitmap;

	public ImageSource(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}
}
