package com.mivorio.dev86290.app230919;

/**
 * Work that may be stopped. cancel reports whether it succeeded.
 */
public interface Cancelable {
    /**
     * Attempt to cancel the task.
     * 
     * @return <code>true</code> if the task was cancelled.
     */
    public boolean cancel(final boolean mayInterruptIfRunning);
}
