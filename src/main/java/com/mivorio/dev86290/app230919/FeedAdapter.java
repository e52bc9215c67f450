/*
 * Binds each cursor row to a view inflated from layoutId, putting the title column into the
 * R.id.title TextView when the layout has one.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * Shows a feed's items, one layoutId view each, with the item's title where the layout has one.
 */
public class FeedAdapter extends ResourceCursorAdapter {

	public FeedAdapter(Context context, Cursor cursor, int layoutId) {
		// The super constructor takes the layout before the cursor, the reverse of this
		// constructor's order.
		super(context, layoutId, cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = (TextView) view.findViewById(R.id.title);
		if (title != null) {
			// The cursor must carry a RSSActivityBase.TITLE column; without it getColumnIndex
			// gives -1.
			title.setText(cursor.getString(cursor.getColumnIndex(RSSActivityBase.TITLE)));
		}
	}
}
