/*
 * Reacts only to the end of an animation and ignores its start and repeats; GONE, unlike
 * INVISIBLE, also frees the panel's layout space.
 */
package com.mivorio.dev86290.app230919;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel once it has slid out.
 */
class PanelAnimationListener implements Animation.AnimationListener {

	private final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.setVisibility(View.GONE);
	}
}
