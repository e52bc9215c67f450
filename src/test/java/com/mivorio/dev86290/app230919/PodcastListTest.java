package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import androidhost.Host;
import androidhost.HostContextImpl;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The episode list, run as a user runs it, on the served feed and the bundled track. */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
    private static final String EPISODE1 = "http://podcast.example.com/podcast3417/episode1.mp3";
    private Podcast3417 activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Host.start();
        activity = Robolectric.buildActivity(Podcast3417.class).setup().get();
        list = activity.getListView();
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4
                && activity.audioService != null && activity.audioCacheService != null, 20000);
    }

    private int row(final String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((AudioItem) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    private List<String> menu(final int position) {
        final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, position, position));
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        lastMenu = menu;
        return titles;
    }

    private ContextMenuBuilder lastMenu;

    private void choose(final int position, final int title) {
        menu(position);
        final String text = activity.getString(title);
        for (int i = 0; i < lastMenu.size(); i++) {
            final MenuItem item = lastMenu.getItem(i);
            if (text.equals(item.getTitle().toString())) {
                activity.onContextItemSelected(item);
                Host.idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + menu(position));
    }

    private AudioService player() {
        return HostContextImpl.service(AudioService.class);
    }

    private void playFor(final long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void listShowsTheServedEpisodesAndTheBundledTrack() {
        shadowOf(list).populateItems();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Episode 2: Second", "Episode 1: First",
                "Welcome to Podcast 3417", "Podcast 3417 Live")));
    }

    @Test
    public void aTapOpensTheEpisodeScreen() {
        final int position = row("Episode 1: First");
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Podcast3417_Episode.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, intent.getIntExtra("TRACK_INDEX", -1));
    }
}
