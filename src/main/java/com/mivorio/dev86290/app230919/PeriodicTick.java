/*
 * Runs the owner's task and then reposts itself after the owner's interval, so it repeats until it
 * is removed from the handler or the task is null.
 */
package com.mivorio.dev86290.app230919;

final class PeriodicTick implements Runnable {
    final PeriodicRunner owner;

    PeriodicTick(PeriodicRunner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.task != null) {
            owner.task.run();
            owner.handler.postDelayed(owner.repeater, owner.intervalMs);
        }
    }
}
