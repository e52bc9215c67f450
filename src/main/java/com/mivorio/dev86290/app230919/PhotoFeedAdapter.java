/*
 * Extends the feed adapter's row binding with a thumbnail. After the base binding it cancels any
 * request still pending on a recycled cell, clears the image and starts a new load, keeping the
 * returned container in the view's tag for the next rebind. setImageLoader must run before any row
 * binds, because bindView uses the static loader without a null check.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * Shows each photo's thumbnail, loaded through the image loader that all photo feeds share.
 */
public class PhotoFeedAdapter extends FeedAdapter {

	private static ImageLoader imageLoader = null;

	public PhotoFeedAdapter(Context context, Cursor cursor, int layoutId) {
		super(context, cursor, layoutId);
	}

	public static void setImageLoader(ImageLoader loader) {
		imageLoader = loader;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
		// a recycled cell drops the request of the photo it showed before
		ImageLoader.ImageContainer previous = (ImageLoader.ImageContainer) thumbnail.getTag();
		if (previous != null) {
			previous.cancelRequest();
		}
		thumbnail.setImageDrawable(null);
		// Zero default and error resource ids make Volley's listener set nothing while loading and
		// on failure, so the cleared image stays empty.
		thumbnail.setTag(imageLoader.get(
				cursor.getString(cursor.getColumnIndex(RSSActivityBase.THUMBNAIL)),
				ImageLoader.getImageListener(thumbnail, 0, 0)));
	}
}
