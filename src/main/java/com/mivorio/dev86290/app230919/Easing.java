package com.mivorio.dev86290.app230919;

public final class Easing {
    /**
     * Cubic ease-out scaled by b. For example, t = d/2 gives 0.875 b, and t = d gives b.
     */
    public static float easeOutCubic (float t, float b, float d) {
        // t: current time, b: change in value, d: total duration
        return b * (((t/d - 1)*(t/d - 1)*(t/d - 1) + 1));
    }
}
