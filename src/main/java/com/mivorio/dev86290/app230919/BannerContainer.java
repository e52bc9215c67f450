/*
 * Two callbacks report how a banner request ended, and only the failure callback receives a view.
 */
package com.mivorio.dev86290.app230919;

import android.view.View;

/**
 * Told whether the banner got an ad; a failure hands over the base view for a fallback.
 */
interface BannerContainer {
    void onAdReceived();

    void onAdFailed(View baseView);
}
