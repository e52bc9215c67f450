/*
 * Holds the AnalyticsWrapper that getInstance returns, created when this class is first loaded.
 */
package com.mivorio.dev86290.app230919;

final class AnalyticsHolder {
    public final static AnalyticsWrapper instance = new AnalyticsWrapper((byte) 0);
}
