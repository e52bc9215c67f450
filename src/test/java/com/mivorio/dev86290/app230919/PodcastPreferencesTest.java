/*
 * Checks the preferences activity under Robolectric. The stream-mode list and the analytics
 * checkbox must start at their defaults and store what is picked. The picks must then drive the
 * list summary, getStreamMode and the about dialog's analytics notice. Activity tracking must
 * record the screen, and showing the about dialog must record an event. Rows are clicked by
 * position, so row 0 must stay the stream mode and row 1 the analytics checkbox.
 */
package com.mivorio.dev86290.app230919;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import com.google.analytics.tracking.android.n;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {
    @Test
    public void showsTheModeAndTheAnalyticsCheckboxAndStoresWhatIsPicked() {
        final PodcastPreferences prefs = Robolectric.setupActivity(PodcastPreferences.class);
        final ListPreference mode = (ListPreference) prefs.findPreference("stream_mode");
        final CheckBoxPreference analytics = (CheckBoxPreference) prefs.findPreference("enable_analytics");
        assertEquals("Stream at once", mode.getSummary().toString());
        assertTrue(analytics.isChecked());
        assertEquals(StreamMode.STREAM, PodcastPreferences.getStreamMode(prefs));

        click(prefs.getListView(), 0);
        final AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks position 1, the entry that is stored as DOWNLOAD, passing no row view.
        choices.getListView().performItemClick(null, 1, 1);
        // The pick closes the dialog through a post on its unattached window: close it as that would.
        choices.dismiss();
        // Runs what the pick and the dismiss posted to the main looper, so the stored value and
        // the summary are current before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(StreamMode.DOWNLOAD, PodcastPreferences.getStreamMode(prefs));
        assertEquals("Download first", mode.getSummary().toString());

        click(prefs.getListView(), 1);
        assertFalse(analytics.isChecked());
        // Read with a default of true, so a false here proves the click wrote the value rather
        // than leaving it unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(prefs).getBoolean("enable_analytics", true));
    }

    @Test
    public void aboutNoticeFollowsTheStoredChoiceAndTrackingReachesTheService() {
        final PodcastPreferences prefs = Robolectric.setupActivity(PodcastPreferences.class);
        AnalyticsHelper.startActivityTracking(prefs, "Preferences");
        final Dialog about = AboutDialogHelper.createAboutDialog(prefs);
        about.show();
        final View notice = about.findViewById(R.id.analytics_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(n.b().screens.contains(PodcastPreferences.class.getName()));
        // Events are kept as "category/action/label/value", so a null label and a null value both
        // show as "null".
        assertTrue(n.b().events.contains("About Dialog/Shown/null/null"));

        click(prefs.getListView(), 1);
        // An open dialog keeps its old notice until updateAnalyticsNotice reads the stored choice
        // again. A dialog created later reads the choice when it is built.
        AboutDialogHelper.updateAnalyticsNotice(about);
        assertEquals(View.GONE, notice.getVisibility());
        final Dialog later = AboutDialogHelper.createAboutDialog(prefs);
        later.show();
        assertEquals(View.GONE, later.findViewById(R.id.analytics_notice).getVisibility());

        click(prefs.getListView(), 1);
        AboutDialogHelper.updateAnalyticsNotice(about);
        assertEquals(View.VISIBLE, notice.getVisibility());
    }

    private static void click(final ListView list, final int position) {
        // Builds the row's view from the adapter because performItemClick takes a view. The id
        // comes from the list, so it matches what a real tap would pass.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }
}
