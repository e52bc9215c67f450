/*
 * Holds a shared Sentinel created when this class is first loaded.
 */
package com.mivorio.dev86290.app230919;

final class SentinelHolder {
    public static final Sentinel instance = new Sentinel((byte) 0);
}
