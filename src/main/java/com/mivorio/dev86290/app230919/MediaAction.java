/*
 * Lists the player actions and, for each one, the set of player states in which it may be issued,
 * so a caller can test membership in states before acting.
 */
package com.mivorio.dev86290.app230919;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * What the service asks of its media player. Each action names the player states in which
 * MediaPlayer allows it.
 */
enum MediaAction {
    START(StatefulMediaPlayer.State.PREPARED, StatefulMediaPlayer.State.STARTED,
            StatefulMediaPlayer.State.PAUSED, StatefulMediaPlayer.State.COMPLETED),
    PAUSE(StatefulMediaPlayer.State.STARTED, StatefulMediaPlayer.State.PAUSED),
    STOP(StatefulMediaPlayer.State.PREPARED, StatefulMediaPlayer.State.STARTED,
            StatefulMediaPlayer.State.PAUSED, StatefulMediaPlayer.State.STOPPED,
            StatefulMediaPlayer.State.COMPLETED),
    SEEK_TO(StatefulMediaPlayer.State.PREPARED, StatefulMediaPlayer.State.STARTED,
            StatefulMediaPlayer.State.PAUSED, StatefulMediaPlayer.State.COMPLETED);

    final EnumSet<StatefulMediaPlayer.State> states;

    MediaAction(final StatefulMediaPlayer.State... allowed) {
        // EnumSet.copyOf on a collection throws IllegalArgumentException when the collection is
        // empty, so every constant must name at least one state.
        states = EnumSet.copyOf(Arrays.asList(allowed));
    }
}
