/*
 * Counts attempts and holds a blocked flag, which is true by default.
 */
package com.tellenix.glservice.sync;

class SyncAttemptCounter {
    int attempts = 0;
    boolean blocked = true;

    public SyncAttemptCounter() {
    }

    public SyncAttemptCounter(boolean blocked) {
        this.blocked = blocked;
        this.attempts = 0;
    }

    public boolean recordAttempt() {
        // From the tenth call on, blocked becomes true and stays so.
        if (++this.attempts >= 10) {
            this.blocked = true;
        }
        return this.blocked;
    }
}
