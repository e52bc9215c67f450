package com.mivorio.dev86290.app230919;

/**
 * A task that can be started and asked whether it is running.
 */
public interface ControllableTask {
    /**
     * Starts the task.
     */
    public void start();

    /**
     * @return <code>true</code> if the task is running.
     */
    public boolean isRunning();
}
