package com.tellenix.glservice.operations;

import java.util.Set;

/**
 * Management view of the instances held back from sync.
 */
public interface SyncThrottleMXBean {

    Set<String> getBlockedInstances();

    /**
     * Releases every instance reported by getBlockedInstances in one call.
     */
    void unblockAll();
}
