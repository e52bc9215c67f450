/*
 * A LinearLayout panel that slides up into view from the bottom of a RelativeLayout parent and
 * slides back down out of it. The constructor reads the animation duration from styled attributes
 * and loads a fade animation. setPanelVisible then records the new state and, when animate is
 * true, builds one AnimationSet from these. Opening pins the panel to the parent's bottom edge and
 * shows it. An animated close slides the panel down with the fade and hands animationListener to
 * the slide. A close without animation, or one while the panel is off screen, sets it to GONE at
 * once.
 */
package com.mivorio.dev86290.app230919;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Reads the duration in milliseconds, with the same 300 default as the field.
		duration = a.getInt(R.styleable.SlidingPanel_duration, 300);
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
	
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
	
	public final void setPanelVisible(boolean visible, boolean animate) {
		TranslateAnimation ta = null;
		
		// A call that asks for the current state does nothing, so a running animation is not
		// restarted.
		if (visible != isOpen) {
			
			Rect rect = new Rect();
			// getLocalVisibleRect returns false when no part of the panel is on screen; an
			// off-screen panel is then hidden directly instead of animated out.
			boolean actuallyVisible = getLocalVisibleRect(rect);
			
			AnimationSet as = new AnimationSet(true);

			isOpen = visible;
			if (isOpen) {
				// These params only take effect when the parent is a RelativeLayout; they span the
				// parent's width and keep the panel on its bottom edge.
				RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                	RelativeLayout.LayoutParams.FILL_PARENT,
	                RelativeLayout.LayoutParams.WRAP_CONTENT
	            );
	            relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				setLayoutParams(relParams);
				setVisibility(View.VISIBLE);
				if (animate) {
					// Starts one panel height below the resting place; before the first layout
					// getHeight is 0, so the slide has no length.
					ta = new TranslateAnimation(0, 0, this.getHeight(), 0);
				}
			}
			else if (animate && actuallyVisible) {
				// The listener goes on the translate alone, not on the set, while the fade runs
				// alongside it.
				ta = new TranslateAnimation(0, 0, 0, this.getHeight());
				ta.setAnimationListener(animationListener);
				as.addAnimation(fadeAnimation);
			}
			else {
				setVisibility(View.GONE);
			}

			if (animate && ta != null) {
				as.addAnimation(ta);
				// The set was built with a shared interpolator, and its duration is pushed to each
				// child, so the slide and fade run in step.
				as.setDuration(duration);
				as.setInterpolator(new AccelerateInterpolator(1.0f));
				startAnimation(as);
			}

		}
	}
}
