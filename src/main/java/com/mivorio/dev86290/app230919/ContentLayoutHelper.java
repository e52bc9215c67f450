/*
 * Keeps one banner and its fallback chain in static fields shared by every screen that calls it.
 * attach must come first; until then, and after onBackPressed has destroyed the banner, every
 * lifecycle method does nothing. onStart starts the ad load, onResume and onPause pass through to
 * the banner, and suspend and onStop both stop any loading.
 */
package com.mivorio.dev86290.app230919;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.ads.AdView;

/**
 * Puts the screen's ad banner into its content layout and passes the screen's lifecycle to it.
 * When no ad comes, AdViewListener hides the slot and asks the AdNetworkChain for a fallback.
 */
final class ContentLayoutHelper {
    /**
     * Static, so it outlives the activity that created it until onBackPressed destroys it.
     */
    private static AdView banner;
    /** AdViewListener holds the chain weakly, so it is kept here. */
    private static AdNetworkChain chain;

    private ContentLayoutHelper() {
    }

    static void attach(final Activity activity, final LinearLayout contentLayout) {
        // With a null layout nothing is created and the banner stays as it was.
        if (contentLayout != null) {
            chain = new AdNetworkChain();
            banner = new AdView(activity);
            // The same id goes to AdViewListener, so the two must stay in step.
            banner.setId(R.id.ad_view);
            banner.setAdListener(new AdViewListener(contentLayout, R.id.ad_view, chain));
            // addView appends the banner after whatever the layout already holds.
            contentLayout.addView(banner);
        }
    }

    static void onStart() {
        if (banner != null) {
            // Each onStart starts a new ad load on the existing banner.
            banner.loadAd();
        }
    }

    static void onResume(final Activity activity) {
        if (banner != null) {
            banner.resume();
        }
    }

    static void onPause() {
        if (banner != null) {
            banner.pause();
        }
    }

    static void suspend() {
        if (banner != null) {
            banner.stopLoading();
        }
    }

    static void onStop() {
        if (banner != null) {
            banner.stopLoading();
        }
    }

    static void onBackPressed(final Activity activity) {
        if (banner != null) {
            // Destroyed and cleared, so later lifecycle calls are no-ops until attach runs again.
            banner.destroy();
            banner = null;
        }
    }
}
