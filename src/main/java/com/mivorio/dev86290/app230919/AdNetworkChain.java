/*
 * Keeps static banner-network slots and one shared failure counter, driven through
 * BannerContainer. onAdReceived resets the counter, and onAdFailed advances it and searches upward
 * for a banner to show in place of the failed ad. Every field is static, so all instances share
 * the same counter and the same network objects. If the search picks a banner, it is attached to
 * this container, marked visible and bound to a view resolved from the failed ad's base view. If
 * the search passes the highest index, nothing is bound.
 */
package com.mivorio.dev86290.app230919;

import android.view.View;

public final class AdNetworkChain
        implements BannerContainer
{

    private static FirstFallbackNetwork firstNetwork;
    private static SecondFallbackNetwork secondNetwork;
    private static ThirdFallbackNetwork thirdNetwork;
    private static FourthFallbackNetwork fourthNetwork;
    private static FifthFallbackNetwork fifthNetwork;
    private static SixthFallbackNetwork sixthNetwork;
    private static LeadBoltBanner leadBoltNetwork;
    private static boolean networkEnabledQ = false;

    private static final boolean adsFlagB = false;
    private static int networkOrderC = -1;
    private static int networkOrderD = -1;
    private static int networkOrderE = -1;
    private static int networkOrderF = 0;
    private static int networkOrderG = -1;
    private static int networkOrderH = -1;
    private static int networkOrderI = -1;

    private static int networkOrderJ = -1;
    private static int networkOrderK = -1;
    private static int networkOrderL = -1;
    private static int networkOrderM = -1;
    private static int networkOrderN = -1;
    private static int networkOrderO = -1;
    private static int networkOrderP = -1;


    /**
     * Counts failures since the last received ad. onAdReceived sets it to 0, and each onAdFailed
     * with a non-null view adds 1 before searching, so each search starts one step further along.
     */
    private static int fallbackIndex;



    /**
     * This is false, so maxFallbackIndex evaluates to Math.max(0, 7) = 7, and onAdFailed skips the
     * LeadBolt branch on every pass.
     */
    private static final boolean leadBoltEnabled = false;

    // Highest fallback index to try, at least 7
    private static final int maxFallbackIndex = Math.max(leadBoltEnabled ? 1 : 0, 7);

    /**
     * Visits each network slot in the fixed order first, second, third, LeadBolt, fourth, fifth,
     * sixth, and copies each non-null one into a local. pollNetworksSecond and pollNetworksThird
     * repeat the same sequence.
     */
    static void pollNetworksFirst() {
        if (firstNetwork != null) {
            FirstFallbackNetwork network = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondFallbackNetwork network = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdFallbackNetwork network = thirdNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltBanner network = leadBoltNetwork;
        }
        if (fourthNetwork != null) {
            FourthFallbackNetwork network = fourthNetwork;
        }
        if (fifthNetwork != null) {
            FifthFallbackNetwork network = fifthNetwork;
        }
        if (sixthNetwork != null) {
            SixthFallbackNetwork network = sixthNetwork;
        }
    }

    static void pollNetworksSecond() {
        if (firstNetwork != null) {
            FirstFallbackNetwork network = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondFallbackNetwork network = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdFallbackNetwork network = thirdNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltBanner network = leadBoltNetwork;
        }
        if (fourthNetwork != null) {
            FourthFallbackNetwork network = fourthNetwork;
        }
        if (fifthNetwork != null) {
            FifthFallbackNetwork network = fifthNetwork;
        }
        if (sixthNetwork != null) {
            SixthFallbackNetwork network = sixthNetwork;
        }
    }

    static void pollNetworksThird() {
        if (firstNetwork != null) {
            FirstFallbackNetwork network = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondFallbackNetwork network = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdFallbackNetwork network = thirdNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltBanner network = leadBoltNetwork;
        }
        if (fourthNetwork != null) {
            FourthFallbackNetwork network = fourthNetwork;
        }
        if (fifthNetwork != null) {
            FifthFallbackNetwork network = fifthNetwork;
        }
        if (sixthNetwork != null) {
            SixthFallbackNetwork network = sixthNetwork;
        }
    }

    @Override
    public final void onAdReceived()
    {
        // After this reset, the next failure starts the search again at index 1.
        fallbackIndex = 0;
    }

    @Override
    public final void onAdFailed(View innerBaseView)
    {
        // A null base view skips the whole search and leaves fallbackIndex unchanged.
        if (innerBaseView != null)
        {
            SlidingBanner banner = null;
            // The counter is advanced before searching. For example, after two failures
            // fallbackIndex is 2 and the loop starts at i = 2.
            fallbackIndex = fallbackIndex + 1;
            for (int i = fallbackIndex; ; i++)
            {
                // Once i passes maxFallbackIndex (7), the search ends with no banner. Starting
                // from 2, that happens when i reaches 8.
                if (i > maxFallbackIndex)
                {
                    banner = null;
                    break;
                }
                // The LeadBolt banner is chosen only when leadBoltEnabled is true and i equals -1.
                // It is created on first use and reused on later failures.
                if ((leadBoltEnabled) && (-1 == i))
                {
                    if (leadBoltNetwork == null)
                    {
                        leadBoltNetwork = new LeadBoltBanner();
                    }
                    banner = leadBoltNetwork;
                    break;
                }

            }
            // When no network is chosen, banner stays null and nothing is bound.
            if (banner != null)
            {
                // The banner is linked and marked visible before its view is resolved, so it keeps
                // both even if resolveView returns null.
                banner.container = this;
                banner.visible = true;
            }
            View bannerView = null;
            if (banner != null)
            {
                // The banner supplies its layout resource id, and ViewUtils looks it up against
                // the failed ad's base view. bindView runs only on a non-null result.
                bannerView = ViewUtils.resolveView(innerBaseView, banner.getLayoutResId());
            }
            if (bannerView != null)
            {
                banner.bindView(bannerView);
            }
        }
    }
}
