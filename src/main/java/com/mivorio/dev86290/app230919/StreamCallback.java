/*
 * Has a single method, so a lambda or a small class can receive the result.
 */
package com.mivorio.dev86290.app230919;

/**
 * Receives what a live stream's server said about the stream.
 */
interface StreamCallback {
    void onStreamInfo(StreamInfo streamInfo);
}
