/*
 * Two directions in which a shown banner can slide out.
 */
package com.mivorio.dev86290.app230919;

/**
 * The way a shown banner slides out.
 */
enum SlideDirection {
    UP,
    DOWN
}
