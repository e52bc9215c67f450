/*
 * isEligible ignores the activity it is given and always returns true, so every screen qualifies.
 */
package com.mivorio.dev86290.app230919;

import android.app.Activity;

/**
 * Whether a banner may take its place on a screen.
 */
final class BannerEligibility {
    private BannerEligibility() {
    }

    static boolean isEligible(final Activity activity) {
        return true;
    }
}
