/*
 * Attached to an animation so the view leaves the layout when the animation ends; GONE, unlike
 * INVISIBLE, also frees the space the view took.
 */
package com.mivorio.dev86290.app230919;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view once it has slid away.
 */
final class ViewAnimationListener implements Animation.AnimationListener {
    private final View view;

    ViewAnimationListener(final View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Runs only at the end, so the view stays visible while the animation plays.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
}
