/*
 * Wraps the platform MediaPlayer so that each call changing the player's state also records the
 * new state in the state field, set only after the super call has returned. The constructor makes
 * the player its own prepared, completion and error listener, so those asynchronous events also
 * update state before they are passed on to the AudioService. canPerform compares that field with
 * the states a MediaAction allows, which lets the service skip calls that the current state would
 * reject.
 */
package com.mivorio.dev86290.app230919;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * The service's MediaPlayer. It keeps track of its own state, so that the service asks it only
 * what that state allows (canPerform), and hands its events on to the service.
 */
final class StatefulMediaPlayer extends MediaPlayer
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * These mirror the platform player's own states, so each value here should match the state the
     * real player is in.
     */
    enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR
    }

    final AudioService service;
    State state = State.IDLE;

    StatefulMediaPlayer(final AudioService service) {
        this.service = service;
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    /**
     * The current state must appear in the set the action lists, otherwise the call is not
     * allowed.
     */
    boolean canPerform(final MediaAction action) {
        return action.states.contains(state);
    }

    @Override
    public void setDataSource(final String path) throws IOException {
        super.setDataSource(path);
        // If super throws, this line is never reached, so state keeps its previous value and still
        // matches the player.
        state = State.INITIALIZED;
    }

    @Override
    public void setDataSource(final FileDescriptor fd, final long offset, final long length) throws IOException {
        super.setDataSource(fd, offset, length);
        state = State.INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        super.prepareAsync();
        state = State.PREPARING;
    }

    @Override
    public void start() {
        super.start();
        state = State.STARTED;
    }

    @Override
    public void pause() {
        super.pause();
        state = State.PAUSED;
    }

    @Override
    public void stop() {
        super.stop();
        state = State.STOPPED;
    }

    @Override
    public void reset() {
        super.reset();
        state = State.IDLE;
    }

    @Override
    public void onPrepared(final MediaPlayer player) {
        state = State.PREPARED;
        service.onPrepared(player);
    }

    @Override
    public void onCompletion(final MediaPlayer player) {
        state = State.COMPLETED;
        service.onCompletion(player);
    }

    @Override
    public boolean onError(final MediaPlayer player, final int what, final int extra) {
        state = State.ERROR;
        service.showError(service.getString(R.string.error_accessing_audio_file));
        // Returning true marks the error as handled, so the platform does not also call
        // onCompletion after this error.
        return true;
    }
}
