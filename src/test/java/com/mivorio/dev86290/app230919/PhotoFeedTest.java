/*
 * Drives the photo feed grid and the photo screen under Robolectric, with Host.start() run before
 * each test and feed and images addressed under SITE. Helpers wait for the grid's three thumbnails
 * or the photo to load, and build multi-pointer touch events for taps, drags and pinches. The zoom
 * tests read the view's scale and matrix after each gesture. The others check refresh, the
 * wallpaper, the text panel, saving through the long-press dialog, and the error shown when the
 * feed cannot be fetched.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import androidhost.Host;
import com.android.volley.toolbox.ImageLoader;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedTest {
    static final String SITE = "http://photos.example.com/";

    @Before
    public void setUp() throws IOException {
        Host.start();
    }

    /** Idles, letting time pass for Volley's batched replies and the zoom's animation. */
    static void runUntil(final BooleanSupplier condition) {
        Host.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 10000);
    }

    static GridView loadedGrid(final Flickr2968 activity) {
        final GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Three children, each with a drawable, means the feed was read and every thumbnail has
        // arrived.
        runUntil(() -> grid.getChildCount() == 3
                && ((ImageView) grid.getChildAt(0)).getDrawable() != null
                && ((ImageView) grid.getChildAt(1)).getDrawable() != null
                && ((ImageView) grid.getChildAt(2)).getDrawable() != null);
        return grid;
    }

    static RSSPhotoContentActivity photoScreen(final Intent intent) {
        final RSSPhotoContentActivity photo =
                Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        runUntil(() -> ((ImageView) photo.findViewById(R.id.photo)).getDrawable() != null);
        return photo;
    }

    static void touch(final View view, final long time, final int action, final float... xs) {
        // One pointer per x, with ids from 0 and all at y 200; the down time equals the event time
        // for every event, meta state, device, edge flags, source and flags are 0, and precision
        // is 1.
        final int[] ids = new int[xs.length];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xs.length, ids, coords, 0, 1, 1,
                0, 0, 0, 0));
    }

    @Test
    public void gridShowsTheFeedsPhotosAndRefreshLoadsItAgain() {
        final Flickr2968 activity = Robolectric.buildActivity(Flickr2968.class).setup().get();
        final GridView grid = loadedGrid(activity);
        // the item without a photo is left out; one without a thumbnail shows its photo
        final Cursor items = ((FeedAdapter) grid.getAdapter()).getCursor();
        items.moveToPosition(2);
        assertEquals("Blue sky", items.getString(items.getColumnIndex("title")));
        assertEquals(SITE + "img/3.png", items.getString(items.getColumnIndex("thumbnail")));
        assertEquals(40, ((ImageView) grid.getChildAt(0)).getDrawable().getIntrinsicWidth());
        // The thumbnail is in the shared BitmapLruCache under its address with no size limit, 0 by
        // 0.
        assertTrue(new ImageLoader(null, BitmapLruCache.getInstance())
                .isCached(SITE + "img/1_t.png", 0, 0));

        final ListAdapter first = grid.getAdapter();
        // Refresh must give the grid a new adapter that again fills three cells.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        runUntil(() -> grid.getAdapter() != first && grid.getChildCount() == 3);
    }

    @Test
    public void aTapOpensThePhotoWhichDoubleTapAndPinchZoom() {
        final Flickr2968 activity = Robolectric.buildActivity(Flickr2968.class).setup().get();
        final GridView grid = loadedGrid(activity);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SITE + "img/1.png", intent.getStringExtra("image"));
        // The tap passes the full photo rather than the thumbnail, and turns the text option on.
        assertTrue(intent.getBooleanExtra("PHOTO_TEXT", false));

        final ImageViewTouch view = (ImageViewTouch) photoScreen(intent).findViewById(R.id.photo);
        final long t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at x 160 make a double tap, which animates the scale to 2.
        touch(view, t, MotionEvent.ACTION_DOWN, 160);
        touch(view, t + 50, MotionEvent.ACTION_UP, 160);
        touch(view, t + 150, MotionEvent.ACTION_DOWN, 160);
        touch(view, t + 200, MotionEvent.ACTION_UP, 160);
        runUntil(() -> Math.abs(view.getScale() - 2f) < 0.001f);

        // Fingers at 0 and 300, then spans of 400 and 500; the first move starts the gesture, so
        // the scale is 2 × 500 / 400 = 2.5.
        touch(view, t + 1000, MotionEvent.ACTION_DOWN, 0);
        touch(view, t + 1010, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 0, 300);
        touch(view, t + 1020, MotionEvent.ACTION_MOVE, -50, 350);
        touch(view, t + 1030, MotionEvent.ACTION_MOVE, -100, 400);
        assertEquals(2.5f, view.getScale(), 0.01f);
        touch(view, t + 1040, MotionEvent.ACTION_POINTER_UP | (1 << 8), -100, 400);
        touch(view, t + 1050, MotionEvent.ACTION_UP, -100);
        // After both fingers lift and time passes, the scale stays at 2.5 with no snap back.
        runUntil(() -> true);
        assertEquals(2.5f, view.getScale(), 0.01f);
    }

    /** A pinch about x 200 that scales by to / from; a first move of 20 a finger begins it. */
    static void pinch(final View view, final long t, final float from, final float to) {
        // The fingers go down 20 short of from, on the side away from the pinch, so the first move
        // starts the gesture at span 2 × from. For example, 120 to 360 puts them at 100 and 300,
        // moves them to 80 and 320, and ends at -160 and 560, a factor of 720 / 240 = 3.
        final float down = from - Math.signum(to - from) * 20;
        touch(view, t, MotionEvent.ACTION_DOWN, 200 - down);
        touch(view, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 200 - down, 200 + down);
        touch(view, t + 20, MotionEvent.ACTION_MOVE, 200 - from, 200 + from);
        touch(view, t + 30, MotionEvent.ACTION_MOVE, 200 - to, 200 + to);
        touch(view, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << 8), 200 - to, 200 + to);
        touch(view, t + 50, MotionEvent.ACTION_UP, 200 - to);
    }

    static float[] matrix(final TouchImageView view) {
        final float[] values = new float[9];
        // Reads the view's matrix field and returns the x scale, then the x and y translation.
        view.matrix.getValues(values);
        return new float[] {values[android.graphics.Matrix.MSCALE_X], values[android.graphics.Matrix.MTRANS_X],
                values[android.graphics.Matrix.MTRANS_Y]};
    }

    @Test
    public void touchImageViewZoomsBetweenOneAndThreeAndKeepsTheImageInView() {
        final TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
        // A 400 by 300 view, in which the square icon's fit is limited by the height: 300 / 48 =
        // 6.25.
        final int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        final int height = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        final long t = SystemClock.uptimeMillis();
        view.setImageResource(R.drawable.ic_launcher_icon); // 48 x 48, fitted at 6.25
        view.measure(width, height);
        pinch(view, t, 120, 360);
        // A pinch of factor 3 gives 6.25 × 3 = 18.75.
        assertEquals(18.75f, matrix(view)[0], 0.01f);

        view.setImageBitmap(android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888));
        // forceLayout makes measure run again with the same specs, so the new bitmap is fitted.
        view.forceLayout();
        view.measure(width, height); // fitted at 400 x 200, 50 from the top
        pinch(view, t + 100, 120, 360);
        // Scale 2 × 3 = 6 makes the image 1200 by 600; the translations match scaling by 3 about
        // the view's centre (200, 150): 200 - 3 × 200 = -400 and 150 - 3 × 100 = -150.
        assertEquals(List.of(6f, -400f, -150f), List.of(matrix(view)[0], matrix(view)[1], matrix(view)[2]));
        touch(view, t + 200, MotionEvent.ACTION_DOWN, 100);
        touch(view, t + 210, MotionEvent.ACTION_MOVE, 200);
        touch(view, t + 220, MotionEvent.ACTION_UP, 200);
        // A one-finger drag of 100 to the right moves x from -400 to -300.
        assertEquals(-300f, matrix(view)[1], 0.01f);
        pinch(view, t + 300, 360, 120);
        // The opposite pinch, factor 1/3, returns to the fit of 2. About the centre, x would be
        // 200 - 500 / 3 ≈ 33, but the 400-wide image exactly fills the view and sits at 0; y is
        // 150 - 300 / 3 = 50, the fitted offset.
        assertEquals(List.of(2f, 0f, 50f), List.of(matrix(view)[0], matrix(view)[1], matrix(view)[2]));
    }

    static Intent photoIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), RSSPhotoContentActivity.class)
                .putExtra("title", "Red roof").putExtra("description", "<p>At noon.</p>")
                .putExtra("image", SITE + "img/1.png").putExtra("PHOTO_WALLPAPER", true)
                .putExtra("PHOTO_TEXT", true);
    }

    @Test
    public void thePhotoBecomesTheWallpaperAndShowsItsTextOnTheSlidingPanel() {
        final RSSPhotoContentActivity photo = photoScreen(photoIntent());
        assertTrue(shadowOf(photo).clickMenuItem(R.id.photo_wallpaper));
        // The wallpaper held by the manager is the photo's bitmap, 120 wide.
        assertEquals(120, shadowOf(WallpaperManager.getInstance(photo))
                .getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());

        final View panel = photo.findViewById(R.id.panel);
        assertTrue(shadowOf(photo).clickMenuItem(R.id.photo_text));
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The panel shows the title followed by the description with its HTML tags removed;
        // whitespace is collapsed before comparing.
        assertEquals("Red roof At noon.", ((TextView) photo.findViewById(R.id.panel_text))
                .getText().toString().trim().replaceAll("\\s+", " "));
        // The panel is given time to lay out before the second click hides it, and it reaches GONE
        // only after the clock moves on.
        runUntil(() -> panel.getHeight() > 0);
        assertTrue(shadowOf(photo).clickMenuItem(R.id.photo_text));
        runUntil(() -> panel.getVisibility() == View.GONE);
    }

    @Test
    public void aLongPressOffersTheItemsOptionsAndSaveStoresThePhoto() {
        final Flickr2968 activity = Robolectric.buildActivity(Flickr2968.class).setup().get();
        final GridView grid = loadedGrid(activity);
        assertTrue(grid.getChildAt(1).performLongClick());
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Three options, of which item 1 is Save photo.
        assertEquals(3, dialog.getListView().getCount());
        assertEquals("Save photo", dialog.getListView().getItemAtPosition(1).toString());
        shadowOf(dialog).clickOnItem(1);

        // Saving opens the photo screen; once its photo has loaded, the second item's photo is
        // found as 2.png in Pictures, 80 high.
        photoScreen(shadowOf(activity).getNextStartedActivity());
        final File saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "2.png");
        assertTrue(saved.isFile());
        assertEquals(80, BitmapFactory.decodeFile(saved.getPath()).getHeight());
    }

    @Test
    public void aFeedThatCannotBeFetchedShowsAnErrorAndNoGrid() throws IOException {
        // Binds a free port and then closes it, so connections to that port are refused.
        final ServerSocket closed = new ServerSocket(0);
        final Proxy nowhere = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
        closed.close();
        // Every URI is routed through that proxy, so the feed request fails.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(final URI uri) {
                return Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(final URI uri, final SocketAddress sa, final IOException e) {
            }
        });
        final Flickr2968 activity = Robolectric.buildActivity(Flickr2968.class).setup().get();
        final TextView error = (TextView) activity.findViewById(android.R.id.empty);
        runUntil(() -> error.getVisibility() == View.VISIBLE);
        // The empty view shows an error naming the feed, and the grid gets no adapter.
        assertTrue(error.getText().toString().contains("RSS Photo Feed"));
        assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());
    }
}
