/*
 * Holds only a fixed reference to the Podcast3417 it belongs to.
 */
package com.mivorio.dev86290.app230919;

/**
 * The episode list's side of its player callback.
 */
final class PlayerCallbackListener
{
	final Podcast3417 podcast;

	PlayerCallbackListener(Podcast3417 podcast)
	{
		this.podcast = podcast;
	}
}
