/*
 * Callback for focus changes; canDuck is true only for a loss that permits ducking.
 */
package com.mivorio.dev86290.app230919;

public interface AudioFocusListener {
    void onFocusGained();
    void onFocusLost(boolean canDuck);
}
