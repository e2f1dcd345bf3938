package com.tellenix.glservice.interfaces.scheduling;

/**
 * Tells whether a scheduled task can do its work now.
 */
public interface AvailabilityFunctor {

    /**
     * False means the task is to do no work now.
     */
    boolean isAvailable();
}
