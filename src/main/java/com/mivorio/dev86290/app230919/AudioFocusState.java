/*
 * Three focus states: no focus without ducking, no focus with ducking, and focused.
 */
package com.mivorio.dev86290.app230919;

enum AudioFocusState {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
