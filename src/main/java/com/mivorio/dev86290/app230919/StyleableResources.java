package com.mivorio.dev86290.app230919;

/**
 * Attribute arrays read with obtainStyledAttributes.
 */
final class StyleableResources {

	/** Index 0: the slide's duration in milliseconds. */
	static final int[] SlidingPanel = { R.attr.duration };

	private StyleableResources() {
	}
}
