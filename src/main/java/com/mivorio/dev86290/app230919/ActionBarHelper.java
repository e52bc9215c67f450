/*
 * Static helpers that each screen calls to colour, title and enable "up" on its action bar, to
 * inflate the shared options menu and to act on its items. The class keeps no state of its own.
 * Each method works only on the action bar, menu, inflater or context it is passed, so the calls
 * can come in any order.
 */
package com.mivorio.dev86290.app230919;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up and the menu items that every screen shares.
 */
final class ActionBarHelper {

    /**
     * Private, so the class is never instantiated; every member is static.
     */
    private ActionBarHelper() {
    }

    static int getThemeColor(final Activity activity) {
        return activity.getResources().getColor(R.color.theme_color);
    }

    static void applyThemeColor(final ActionBar actionBar, final int color) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    /**
     * Same as applyThemeColor, but a screen with no action bar passes null here and nothing is
     * drawn.
     */
    static void refreshThemeColor(final ActionBar actionBar, final int color) {
        if (actionBar != null) {
            applyThemeColor(actionBar, color);
        }
    }

    /**
     * Both flags are set together: the home icon then shows the up caret and reports clicks as
     * android.R.id.home, which handleMenuItem turns into finish().
     */
    static void setUpEnabled(final ActionBar actionBar, final boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
        actionBar.setHomeButtonEnabled(enabled);
    }

    static void setTitle(final ActionBar actionBar, final CharSequence title) {
        actionBar.setTitle(title);
    }

    static String getAppName(final Context context, final int themeColor) {
        return context.getString(R.string.app_name);
    }

    /**
     * Takes the entry at index from the activity_titles string array; an index outside that array
     * throws ArrayIndexOutOfBoundsException.
     */
    static String getActivityTitle(final Context context, final int index) {
        return context.getResources().getStringArray(R.array.activity_titles)[index];
    }

    static void addCommonItems(final MenuInflater inflater, final Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /**
     * About shows dialog 0, and home leaves the screen.
     */
    static boolean handleMenuItem(final Activity activity, final MenuItem item) {
        // Returns true when the item was handled here, so the caller can skip its own handling;
        // any other item id gives false.
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }
}
