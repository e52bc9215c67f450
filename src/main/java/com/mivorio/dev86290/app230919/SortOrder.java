/*
 * Sort orders for a playlist's tracks; MANUAL is the only one.
 */
package com.mivorio.dev86290.app230919;

/**
 * How a playlist's tracks are sorted; MANUAL keeps the order they were given in.
 */
public enum SortOrder {
    MANUAL
}
