/*
 * isEnabled ignores the context it is given and always returns true, for every caller.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;

/**
 * Whether a shown banner slides away after a while.
 */
final class BannerAnimation {
    private BannerAnimation() {
    }

    static boolean isEnabled(final Context context) {
        return true;
    }
}
