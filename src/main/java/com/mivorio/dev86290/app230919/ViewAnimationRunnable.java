/*
 * Starts an animation on a view when run. The view is held weakly. A collected view, a null
 * animation or a view that is GONE makes run do nothing.
 */
package com.mivorio.dev86290.app230919;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class ViewAnimationRunnable
        implements Runnable
{

    private final WeakReference viewRef;
    private final Animation animation;

    public ViewAnimationRunnable(View view, Animation animation)
    {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    public final void run()
    {
        View view = (View)this.viewRef.get();
        if ((view != null) && (animation != null) && (view.getVisibility() != View.GONE))
        {
            view.startAnimation(animation);
        }
    }
}
