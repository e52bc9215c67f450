/*
 * Listens to an ad view's load events and clicks, and forwards the outcomes to analytics and to a
 * BannerContainer that can offer a fallback. It holds the base view and the container only through
 * weak references, so it does not keep them alive. A failure hides the ad view by id and passes
 * the base view to the container's onAdFailed. A click opens a fixed URL.
 */
package com.mivorio.dev86290.app230919;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.c_2;

import java.lang.ref.WeakReference;

public final class AdViewListener
        implements View.OnClickListener, c_2
{

    final WeakReference viewRef;
    final WeakReference fallbackRef;
    final int retryCount;
    final int adViewId;

    public AdViewListener(View baseView, int adViewId, BannerContainer adFallbackHandler) {
        viewRef = new WeakReference(baseView);
        retryCount = 0;
        this.adViewId = adViewId;
        fallbackRef = new WeakReference(adFallbackHandler);
    }

    public final void a()
    {
        // The received ad is tracked first. Then the container resets its fallback search.
        AnalyticsHelper.trackAdReceived();
        BannerContainer bannerContainer = (BannerContainer)this.fallbackRef.get();
        if (bannerContainer != null) {
            bannerContainer.onAdReceived();
        }
    }

    /**
     * Hiding the ad and calling the fallback both need the base view to still exist. The failure
     * is tracked in analytics either way.
     */
    public final void a(com.google.ads.e errorCode) {
        if (this.viewRef != null) {
            View adView;
            View baseView = (View)this.viewRef.get();
            if (baseView != null) {
                adView = baseView.findViewById(this.adViewId);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                BannerContainer fallbackHandler = (BannerContainer)this.fallbackRef.get();
                if (fallbackHandler != null) {
                    fallbackHandler.onAdFailed(baseView);

                }
            }
        }
        AnalyticsHelper.trackAdFailed();

    }

    public final void b() {
        AnalyticsHelper.trackAdClick();
    }

    public final void onClick(View view) {
        Context context = view.getContext();
        if (context != null) {
            try {
                String url = "http://www.appbuilder.example";
                IntentUtils.openUrl(context, url);
            } catch (ActivityNotFoundException ex) {
                // If no app on the device can open the URL, a short toast is shown instead of
                // letting the exception escape.
                Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
