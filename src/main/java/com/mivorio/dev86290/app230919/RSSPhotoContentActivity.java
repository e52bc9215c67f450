/*
 * Loads the photo named by the IMAGE extra through a Volley ImageLoader backed by the shared
 * BitmapLruCache and shows it in an ImageViewTouch. A sliding panel holds the item's title and
 * description. Actions come from menu items, or from an ACTION extra that runs once the first
 * loaded bitmap arrives. The bitmap kept from onResponse is what the wallpaper and save actions
 * use.
 */
package com.mivorio.dev86290.app230919;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows a feed item's photo, zoomable, with the actions that its Intent's extras enable.
 */
public class RSSPhotoContentActivity extends SherlockActivity implements ImageLoader.ImageListener {

	/** Extra: the id of an action to run once the photo is shown. */
	static final String ACTION = "ACTION";
	// the extras that enable each action, the action's menu item id and its label
	static final String[] ACTION_EXTRAS = { "PHOTO_WALLPAPER", "PHOTO_DOWNLOAD", "PHOTO_TEXT" };
	/**
	 * Kept in the same order as ACTION_EXTRAS, here and in RSSActivityBase.showItemOptions.
	 */
	static final int[] ACTION_IDS = { R.id.photo_wallpaper, R.id.photo_download, R.id.photo_text };
	static final int[] ACTION_LABELS = { R.string.photo_wallpaper, R.string.photo_download,
			R.string.photo_text };

	private ImageViewTouch imageView = null;
	private SlidingPanel panel = null;
	/**
	 * Whether the sliding text panel is currently shown; the photo_text action toggles it.
	 */
	private boolean textShown = false;
	/**
	 * Null until onResponse delivers a loaded bitmap; the wallpaper and save actions need it.
	 */
	private Bitmap bitmap = null;
	private RequestQueue queue = null;
	/**
	 * Kept so that onDestroy can cancel a load that is still pending.
	 */
	private ImageLoader.ImageContainer request = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_photo_content);
		imageView = (ImageViewTouch) findViewById(R.id.photo);
		panel = (SlidingPanel) findViewById(R.id.panel);
		String title = getIntent().getStringExtra(RSSActivityBase.TITLE);
		String description = getIntent().getStringExtra(RSSActivityBase.DESCRIPTION);
		// The panel shows the title in bold, HTML-escaped so its characters appear literally,
		// above the description, which is parsed as HTML; a missing extra becomes empty.
		setTitle(title);
		((TextView) findViewById(R.id.panel_text)).setText(Html.fromHtml("<b>"
				+ TextUtils.htmlEncode(title == null ? "" : title) + "</b><br/>"
				+ (description == null ? "" : description)));
		queue = Volley.newRequestQueue(this);
		// The returned container is stored for cancelRequest; this activity receives the bitmap,
		// or the error, through its ImageListener methods.
		request = new ImageLoader(queue, BitmapLruCache.getInstance())
				.get(getIntent().getStringExtra(RSSActivityBase.IMAGE), this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling first keeps a late response from reaching a destroyed activity; the queue
		// created in onCreate is then stopped.
		request.cancelRequest();
		queue.stop();
		super.onDestroy();
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		if (response.getBitmap() == null) {
			return; // not cached: the loaded photo follows
		}
		bitmap = response.getBitmap();
		imageView.setImage(new ImageSource(bitmap), true);
		// The extra is removed before running, so the action runs at most once even if onResponse
		// is called again.
		int action = getIntent().getIntExtra(ACTION, 0);
		if (action != 0) {
			getIntent().removeExtra(ACTION);
			runAction(action);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(this, R.string.photo_load_error, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.photo_content_menu, menu);
		for (int i = 0; i < ACTION_IDS.length; i++) {
			// An action's menu item is visible only when its extra is true; a missing extra counts
			// as false.
			menu.findItem(ACTION_IDS[i]).setVisible(
					getIntent().getBooleanExtra(ACTION_EXTRAS[i], false));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids that runAction does not handle fall through to the superclass.
		return runAction(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	/**
	 * Returns true for the three action ids even when the photo is not loaded yet; the text toggle
	 * works without a bitmap.
	 */
	private boolean runAction(int id) {
		if (id == R.id.photo_text) {
			textShown = !textShown;
			panel.setPanelVisible(textShown, true);
		} else if (id == R.id.photo_wallpaper || id == R.id.photo_download) {
			if (bitmap == null) {
				Toast.makeText(this, R.string.photo_not_loaded, Toast.LENGTH_SHORT).show();
			} else if (id == R.id.photo_wallpaper) {
				setWallpaper();
			} else {
				savePhoto();
			}
		} else {
			return false;
		}
		return true;
	}

	private void setWallpaper() {
		try {
			WallpaperManager.getInstance(this).setBitmap(bitmap);
			Toast.makeText(this, R.string.photo_wallpaper_set, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, R.string.photo_wallpaper_error, Toast.LENGTH_LONG).show();
		}
	}

	/** Saves the photo under its URL's file name in the pictures folder of external storage. */
	private void savePhoto() {
		String name = Uri.parse(getIntent().getStringExtra(RSSActivityBase.IMAGE))
				.getLastPathSegment();
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(dir, name);
		try {
			// If the folder can't be created, opening the file throws and the error toast is
			// shown.
			dir.mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				// A name ending in .png, checked case-insensitively, is saved as PNG, which
				// ignores the quality value; any other name is saved as JPEG at quality 90.
				bitmap.compress(name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// The stream is closed even if compress throws.
				out.close();
			}
			Toast.makeText(this, getString(R.string.photo_saved, file.getPath()),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(this, R.string.photo_save_error, Toast.LENGTH_LONG).show();
		}
	}
}
