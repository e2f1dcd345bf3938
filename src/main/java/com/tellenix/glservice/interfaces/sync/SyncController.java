package com.tellenix.glservice.interfaces.sync;

/**
 * Drives the periodic sync with the back office.
 */
public interface SyncController {

    /** @return the interval between sync cycles */
    int getSyncInterval();

    /** Runs one sync cycle. */
    void tick();

    /** @return the statistics to record the sync of an instance in, or null if it may not sync now */
    SyncStatisticsUpdate syncForInstance(String instanceId);
}
