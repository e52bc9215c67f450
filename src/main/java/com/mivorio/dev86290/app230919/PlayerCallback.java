/*
 * Holds one fixed listener reference and has no methods of its own.
 */
package com.mivorio.dev86290.app230919;

/**
 * The episode list's player callback; it hands player events to its listener.
 */
final class PlayerCallback
{
	final PlayerCallbackListener listener;

	PlayerCallback(PlayerCallbackListener listener)
	{
		this.listener = listener;
	}
}
