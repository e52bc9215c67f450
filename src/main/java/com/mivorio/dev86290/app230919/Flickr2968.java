/*
 * Shows a photo RSS feed as a four-column grid, configuring RSSActivityBase through its overrides:
 * feed URL, item layout, content activity and extras that enable wallpaper, download and text. The
 * first createAdapter call creates a Volley request queue and image loader, then hands the loader
 * to PhotoFeedAdapter through a static setter. Adapters are held back until the grid's first
 * global layout. After that, setAdapter attaches each new adapter directly. A tap opens an entry
 * and a long press shows its options.
 */
package com.mivorio.dev86290.app230919;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

public class Flickr2968 extends RSSActivityBase implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private GridView gridView = null;
	/**
	 * False until the grid's first global layout; until then setAdapter only stores the adapter.
	 */
	boolean laidOut = false;
	FeedAdapter adapter = null;

	int columnWidth = 0;
	int rowHeight = 0;

	/**
	 * Built on the first createAdapter call and reused for every later cursor.
	 */
	private com.android.volley.toolbox.ImageLoader imageLoader = null;
	private com.android.volley.RequestQueue queue = null;

	@Override
	protected final DisplayMode getDisplayMode() {
		return DisplayMode.SHOW_RSS_CONTENT;
	}

	@Override
	protected final FeedAdapter createAdapter(Cursor cursor) {
		if (imageLoader == null) {
			queue = com.android.volley.toolbox.Volley
					.newRequestQueue(this);
			imageLoader = new com.android.volley.toolbox.ImageLoader(
					queue, BitmapLruCache.getInstance());
		}
		PhotoFeedAdapter adapter = new PhotoFeedAdapter(this, cursor,
				getItemLayoutId());
		// Set on the class rather than on the new instance.
		PhotoFeedAdapter.setImageLoader(imageLoader);
		return adapter;
	}

	@Override
	protected final void addContentExtras(Intent i) {
		if (i != null) {
			i.putExtra("PHOTO_WALLPAPER",
					wallpaperEnabled);
			i.putExtra("PHOTO_DOWNLOAD",
					downloadEnabled);
			i.putExtra("PHOTO_TEXT", textEnabled);
		}
	}

	@Override
	protected final void setAdapter(FeedAdapter adapter) {
		this.adapter = adapter;
		// the grid only gets its adapter once it has been laid out
		if (gridView != null) {
			if (laidOut)
				gridView.setAdapter(this.adapter);
		}
	}

	@Override
	protected final boolean isPhotoFeed() {
		return true;
	}

	@Override
	protected final boolean isHeaderShown() {
		return headerShown;
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Flickr2968_rss_feed_url);
	}

	@Override
	protected final int getItemLayoutId() {
		// textMode is false and never changed here, so photo_feed_entry is used.
		return textMode ? R.layout.photo_feed_entry_text
				: R.layout.photo_feed_entry;
	}

	@Override
	protected final ListView getFeedListView() {
		// This activity uses a grid, not a list.
		return null;
	}

	@Override
	protected final String getFeedTypeName() {
		return "RSS Photo Feed";
	}

	@Override
	protected final void onPreLoad() {
	}

	@Override
	protected final void onPostLoad() {
	}

	@Override
	protected final Class getContentActivityClass() {
		return RSSPhotoContentActivity.class;
	}

	private final int numColumns = 4;

	private final boolean wallpaperEnabled = true;
	private final boolean downloadEnabled = true;
	private final boolean textEnabled = true;

	public Flickr2968() {
		super();
	}

	private boolean ready = true;
	private boolean headerShown = false;
	private boolean textMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Done before super.onCreate, so a setAdapter call made during it finds gridView set and,
		// with laidOut still false, only stores the adapter.
		setContentView(R.layout.photo_feed_grid);

		laidOut = false;

		gridView = (GridView) findViewById(R.id.gridview);

		if (gridView != null) {
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setNumColumns(numColumns);
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// Attaches whatever adapter is stored, possibly null if none has
							// arrived yet, then removes itself so this happens once.
							laidOut = true;
							if (gridView != null) {
								if (laidOut)
									gridView.setAdapter(adapter);
							}
							gridView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}

					});
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the queue the image loader uses once the activity goes away.
		if (queue != null)
			queue.stop();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		openItem(position);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		showItemOptions(position);
		// Returning true consumes the long press.
		return true;
	}

}
