/*
 * Marks an instance's sync as started, with a priority, or ended, and tells whether one is
 * running.
 */
package com.tellenix.glservice.interfaces.sync;

/**
 * Records the syncs in progress.
 */
public interface SyncStatisticsUpdate {

    void startSync(String instanceId, boolean isHighPriority);

    void endSync(String instanceId);

    boolean isSyncing(String instanceId);
}
