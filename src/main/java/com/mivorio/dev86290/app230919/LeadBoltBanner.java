/*
 * Answers every SlidingBanner hook with a no-op: canShow is false, both ids are 0, and bindView
 * reports failure.
 */
package com.mivorio.dev86290.app230919;

import android.view.View;

/**
 * The LeadBolt fallback banner. It is off (leadBoltEnabled is false), so it never shows.
 */
final class LeadBoltBanner extends SlidingBanner {
    @Override
    protected boolean canShow() {
        // Returning false here keeps the banner from ever being shown.
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected int getStubViewId() {
        return 0;
    }

    @Override
    protected boolean bindView(final View view) {
        // Reports that nothing was bound to the view.
        return false;
    }
}
