/*
 * Holds just the one constant SHOW_RSS_CONTENT.
 */
package com.mivorio.dev86290.app230919;

/**
 * How a feed opens its items: SHOW_RSS_CONTENT starts the feed's content activity.
 */
public enum DisplayMode {
	SHOW_RSS_CONTENT
}
