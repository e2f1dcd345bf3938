package com.tellenix.glservice.logging;

/**
 * Logging switches requested but not yet applied.
 */
public class LoggingState {

    /**
     * Plain static with no locking, so another thread may read a stale count.
     */
    private static int pendingToggles;

    public static int pendingToggles() {
        return pendingToggles;
    }
}
