/*
 * Opens a URL in whatever app handles ACTION_VIEW for it.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intent shortcuts.
 */
final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * Throws ActivityNotFoundException when no app can open the URL.
     */
    static void openUrl(final Context context, final String url) {
        // Uri.parse does not validate, so malformed text reaches the chosen app as is.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context start the activity, which otherwise throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
