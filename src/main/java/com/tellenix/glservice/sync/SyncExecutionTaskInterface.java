package com.tellenix.glservice.sync;

import com.google.common.util.concurrent.RateLimiter;

import java.util.List;

/**
 * A task that synchronises a list of server instances.
 */
public interface SyncExecutionTaskInterface extends Runnable {

    /**
     * @param instanceIds the ids of the server instances to synchronise
     * @param highPriority true for a list of high priority instances
     */
    void setInstances(List<String> instanceIds, boolean highPriority);

    /** @param rateLimiter limits the rate of the syncs started */
    void setRateLimiter(RateLimiter rateLimiter);
}
