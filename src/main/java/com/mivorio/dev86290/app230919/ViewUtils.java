/*
 * Static helpers for building views; the private constructor blocks instances.
 */
package com.mivorio.dev86290.app230919;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View shortcuts.
 */
final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Inflates the layout into the base view when it is a group; returns null otherwise.
     */
    static View resolveView(final View baseView, final int layoutResId) {
        if (!(baseView instanceof ViewGroup)) {
            return null;
        }
        // Inflating with attachToRoot false and then calling addView applies the parent's layout
        // params but still returns the new child; inflate with true would return the parent
        // instead.
        final View view = LayoutInflater.from(baseView.getContext()).inflate(layoutResId, (ViewGroup) baseView, false);
        ((ViewGroup) baseView).addView(view);
        return view;
    }
}
