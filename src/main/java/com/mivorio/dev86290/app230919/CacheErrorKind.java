/*
 * Names the stages of loading, expanding and saving, each with an error outcome (loading and
 * expanding also with a cancelled one), plus UNKNOWN and the FRESH, STALE and NOT_FOUND results.
 * The constants are stored and sent by name, so renaming one orphans values already saved.
 */
package com.mivorio.dev86290.app230919;

/**
 * The playlist manager's status, kept in its preferences and sent by name in its broadcasts.
 */
public enum CacheErrorKind {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
