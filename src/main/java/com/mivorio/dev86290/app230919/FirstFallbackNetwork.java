package com.mivorio.dev86290.app230919;

/**
 * A fallback ad network; none is set up, so the chain never reaches it.
 */
final class FirstFallbackNetwork {
}
