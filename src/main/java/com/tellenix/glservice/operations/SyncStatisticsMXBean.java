package com.tellenix.glservice.operations;

/**
 * Management view of the syncs in progress.
 */
public interface SyncStatisticsMXBean {

    /**
     * One entry per sync in progress; the high-priority ones are also listed separately below.
     */
    String[] getActiveSyncSessions();

    String[] getActiveHighPrioritySyncSessions();
}
