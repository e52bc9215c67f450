/*
 * Base for banners that subclasses define through a layout, a stub id, a show condition and a
 * binding step. A banner is either inflated into a ViewStub in the activity with a 50 dp minimum
 * height, or added to a parent view. In the second case, when banner animation is enabled, a slide
 * animation is scheduled for 20 seconds later. Both paths check canShow first.
 */
package com.mivorio.dev86290.app230919;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlidingBanner {
    boolean visible = false;
    BannerContainer container;

    protected abstract boolean canShow();

    protected abstract int getLayoutResId();

    protected abstract int getStubViewId();

    public View inflateView(final LayoutInflater inflater) {
        View v = null;
        final int layoutId = getLayoutResId();
        if (canShow() && inflater != null) {
            // The view is inflated without a parent, so the layout root's layout attributes are
            // not applied; bindView's result is ignored on this path.
            v = inflater.inflate(layoutId, null);
            if (v != null) {
                bindView(v);
            }
        }
        return v;
    }

    public boolean inflateIntoStub(final Activity activity) {
        boolean shown = false;
        if (canShow() && activity != null) {
            final int stubId = getStubViewId();

            final ViewStub stub = (ViewStub) activity.findViewById(stubId);
            // The stub is null when no view has this id, and a ViewStub removes itself once
            // inflated, so it can be inflated only once.
            if (activity != null && stub != null) {
                if (BannerEligibility.isEligible(activity)) {
                    final float density = activity != null ? activity.getResources()
                            .getDisplayMetrics().density : 1.0f;
                    // Converts 50 dp to pixels with rounding: density 2.0 gives 100.5, truncated
                    // to 100; density 1.5 gives 75.5, truncated to 75.
                    final int bannerMinHeight = (int) (50.0f * density + 0.5f);

                    int layoutResId = getLayoutResId();

                    stub.setLayoutResource(layoutResId);

                    // With NO_ID the inflated view keeps the id from its own layout.
                    stub.setInflatedId(View.NO_ID);

                    final View v = stub.inflate();
                    if (v != null) {
                        if (bannerMinHeight > 0) {
                            v.setMinimumHeight(bannerMinHeight);
                        }
                        shown = bindView(v);
                    }
                }

                if (!shown) {
                    // If the stub was already inflated, ViewStub applies GONE to the inflated
                    // banner instead of the stub.
                    stub.setVisibility(View.GONE);
                }
            }
        }
        return shown;
    }

    public boolean showAnimated(final Activity activity, final ViewGroup parent,
                                final SlideDirection direction) {
        if (activity != null && parent != null) {
            final View view = inflateView(activity.getLayoutInflater());
            if (view != null) {
                parent.addView(view);

                Handler handler;
                // direction must be non-null, since a switch on a null enum throws
                // NullPointerException.
                switch (direction) {
                    case DOWN: {
                        if (BannerAnimation.isEnabled(activity)) {
                            handler = new Handler();
                            // Moves the view down by its own full height, with X unchanged, over
                            // 500 ms while speeding up.
                            TranslateAnimation anim = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 1.0f);
                            anim.setDuration(500);
                            anim.setInterpolator(new AccelerateInterpolator(1.0f));
                            anim.setAnimationListener(new ViewAnimationListener(view));

                            // The runnable holding the view and the animation runs after 20000 ms
                            // on a Handler tied to the calling thread's Looper.
                            handler.postDelayed(new ViewAnimationRunnable(view, anim), 20000L);

                            return true;
                        }
                        break;
                    }
                    case UP:
                        if (BannerAnimation.isEnabled(activity)) {
                            handler = new Handler();
                            TranslateAnimation anim = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, -1.0f);
                            anim.setDuration(500);
                            anim.setInterpolator(new AccelerateInterpolator(1.0f));
                            anim.setAnimationListener(new ViewAnimationListener(view));

                            handler.postDelayed(new ViewAnimationRunnable(view, anim), 20000L);
                        }
                        break;
                }
                // Returns true whenever a view was added, whether or not an animation was
                // scheduled.
                return true;
            }
        }
        return false;
    }

    protected abstract boolean bindView(View view);
}
