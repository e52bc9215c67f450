/*
 * Subclasses supply the feed URL, the adapter and the item layout through abstract hooks. loadFeed
 * calls onPreLoad, fetches and parses the feed on a worker thread, then showFeed installs the
 * resulting Cursor and calls onPostLoad. The Cursor this class holds is what openItem and
 * showItemOptions read an item's columns from, so both need a feed to have loaded first.
 */
package com.mivorio.dev86290.app230919;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an RSS feed off the main thread into a Cursor of its items and hands it to the subclass's
 * adapter; an item opens in the feed's content activity.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	// the Cursor's columns, also the extras of the content activity's Intent
	static final String TITLE = "title";
	static final String LINK = "link";
	static final String DESCRIPTION = "description";
	static final String DATE = "date";
	static final String IMAGE = "image";
	static final String THUMBNAIL = "thumbnail";
	/**
	 * Column order must match ELEMENTS index by index; _id at index 0 is filled by readFeed with
	 * the row's position.
	 */
	static final String[] COLUMNS = { "_id", TITLE, LINK, DESCRIPTION, DATE, IMAGE, THUMBNAIL };
	/**
	 * Columns from this index on take an element's url attribute instead of its text.
	 */
	private static final int IMAGE_COLUMN = 5;
	private static final int THUMBNAIL_COLUMN = 6;
	// the RSS elements read into each column; from IMAGE_COLUMN on, their url attribute
	private static final String[] ELEMENTS = { null, "title", "link", "description", "pubDate",
			"content", "thumbnail" };

	/**
	 * The Cursor currently shown by the adapter; it is replaced and closed on each successful
	 * reload and closed again in onDestroy.
	 */
	private Cursor cursor = null;

	protected abstract DisplayMode getDisplayMode();

	protected abstract FeedAdapter createAdapter(Cursor cursor);

	protected abstract void addContentExtras(Intent i);

	protected abstract void setAdapter(FeedAdapter adapter);

	/** A photo feed keeps only the items that have an image. */
	protected abstract boolean isPhotoFeed();

	protected abstract boolean isHeaderShown();

	protected abstract String getFeedUrl();

	protected abstract int getItemLayoutId();

	/** The list that shows the items, or null where the subclass shows them itself. */
	protected abstract ListView getFeedListView();

	protected abstract String getFeedTypeName();

	protected abstract void onPreLoad();

	protected abstract void onPostLoad();

	protected abstract Class getContentActivityClass();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feed loads on every create, and again from the refresh menu item.
		loadFeed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			loadFeed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadFeed() {
		onPreLoad();
		new AsyncTask<String, Void, Cursor>() {
			@Override
			protected Cursor doInBackground(String... urls) {
				try {
					// Runs on the worker thread; any exception, from the network or the parser,
					// becomes a null result.
					return readFeed(urls[0], isPhotoFeed());
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Cursor result) {
				showFeed(result);
			}
		}.execute(getFeedUrl());
	}

	/**
	 * Runs on the main thread after the worker finishes. A null result shows the error text and
	 * keeps the previous cursor and adapter; otherwise the error text is hidden.
	 */
	private void showFeed(Cursor result) {
		TextView error = (TextView) findViewById(android.R.id.empty);
		if (error != null) {
			error.setText(getString(R.string.feed_load_error, getFeedTypeName()));
			error.setVisibility(result == null ? View.VISIBLE : View.GONE);
		}
		if (result != null) {
			// The new adapter is set before the old cursor is closed, so the list is never left on
			// a closed cursor.
			setAdapter(createAdapter(result));
			if (cursor != null) {
				cursor.close();
			}
			cursor = result;
		}
		// onPostLoad runs whether or not the load succeeded.
		onPostLoad();
	}

	/**
	 * Parses RSS items into rows; elements outside an item are ignored because row is null there.
	 * Any response other than 200 throws.
	 */
	static Cursor readFeed(String url, boolean photosOnly) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": " + connection.getResponseCode());
			}
			XmlPullParser parser = Xml.newPullParser();
			// With namespace processing, getName returns the local name, so elements such as
			// media:content and media:thumbnail match "content" and "thumbnail".
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(connection.getInputStream(), null);
			MatrixCursor items = new MatrixCursor(COLUMNS);
			String[] row = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
					event = parser.next()) {
				String name = parser.getName();
				if (event == XmlPullParser.START_TAG && "item".equals(name)) {
					row = new String[COLUMNS.length];
				} else if (event == XmlPullParser.START_TAG && row != null) {
					for (int column = 1; column < COLUMNS.length; column++) {
						// Only the first matching element of each kind in an item is kept.
						// nextText moves the parser to that element's end tag.
						if (name.equals(ELEMENTS[column]) && row[column] == null) {
							row[column] = column < IMAGE_COLUMN ? parser.nextText()
									: parser.getAttributeValue(null, "url");
						}
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(name)) {
					// An item without a thumbnail uses its image; for example, content url "a.jpg"
					// with no thumbnail gives "a.jpg" in both columns.
					if (row[THUMBNAIL_COLUMN] == null) {
						row[THUMBNAIL_COLUMN] = row[IMAGE_COLUMN];
					}
					// In a photo feed, items without an image are dropped.
					if (!photosOnly || row[IMAGE_COLUMN] != null) {
						// The id comes from the count of rows kept so far, so ids stay
						// consecutive, 0, 1, 2, even when items are skipped.
						row[0] = String.valueOf(items.getCount());
						items.addRow(row);
					}
					row = null;
				}
			}
			return items;
		} finally {
			// The connection is released whether parsing succeeds or throws.
			connection.disconnect();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the last loaded cursor; cursors replaced earlier were already closed in showFeed.
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	/** The content activity's Intent for the item at position, with its columns as extras. */
	private Intent contentIntent(int position) {
		// Requires a loaded cursor; position indexes rows in the order readFeed added them.
		cursor.moveToPosition(position);
		Intent intent = new Intent(this, getContentActivityClass());
		// Starts at 1 to skip _id, so each named column is copied as a string extra under its own
		// name.
		for (int column = 1; column < COLUMNS.length; column++) {
			intent.putExtra(COLUMNS[column], cursor.getString(column));
		}
		// The subclass adds its own extras last, such as the flags that enable photo actions.
		addContentExtras(intent);
		return intent;
	}

	protected final void openItem(int position) {
		// In any other display mode, tapping an item does nothing here.
		if (getDisplayMode() == DisplayMode.SHOW_RSS_CONTENT) {
			startActivity(contentIntent(position));
		}
	}

	/** Offers the photo actions that the item's content activity enables, each run from there. */
	protected final void showItemOptions(int position) {
		final Intent intent = contentIntent(position);
		final List<Integer> actions = new ArrayList<Integer>();
		List<CharSequence> labels = new ArrayList<CharSequence>();
		// The three RSSPhotoContentActivity arrays are parallel, so index i links one action's
		// extra, id and label. actions and labels grow together, so a dialog index maps back to
		// its action id.
		for (int i = 0; i < RSSPhotoContentActivity.ACTION_EXTRAS.length; i++) {
			if (intent.getBooleanExtra(RSSPhotoContentActivity.ACTION_EXTRAS[i], false)) {
				actions.add(RSSPhotoContentActivity.ACTION_IDS[i]);
				labels.add(getText(RSSPhotoContentActivity.ACTION_LABELS[i]));
			}
		}
		new AlertDialog.Builder(this).setTitle(intent.getStringExtra(TITLE))
				.setItems(labels.toArray(new CharSequence[labels.size()]),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The content activity reads this id and runs the action once its
								// photo has loaded.
								intent.putExtra(RSSPhotoContentActivity.ACTION, actions.get(which));
								startActivity(intent);
							}
						}).show();
	}
}
