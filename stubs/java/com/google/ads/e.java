/*
 * Stand-in for the ad service's error code (not rebuilt).
 */
package com.google.ads;

public enum e {
    /**
     * Only the no-fill code is defined here; the ad service also reports other errors.
     */
    NO_FILL
}
