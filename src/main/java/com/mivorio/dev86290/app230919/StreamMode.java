/*
 * A choice with two values that carries no data and has no behaviour of its own.
 */
package com.mivorio.dev86290.app230919;

/**
 * How a remote track that is not cached yet is played: streamed at once, or downloaded first.
 */
public enum StreamMode {
    STREAM, DOWNLOAD
}
