/*
 * A holder that cannot be instantiated; its run method accepts an activity and does no work with
 * it.
 */
package com.mivorio.dev86290.app230919;

import android.app.Activity;

/**
 * Start-up work of the launcher screen; this app has none.
 */
final class StartupHelper {
    private StartupHelper() {
    }

    static void run(final Activity activity) {
    }
}
