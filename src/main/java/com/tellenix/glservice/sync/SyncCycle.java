package com.tellenix.glservice.sync;

/**
 * Names the log category of a sync cycle of a server instance.
 */
final class SyncCycle {

    /**
     * Never instantiated; only its class object names a logger category.
     */
    private SyncCycle() {
    }
}
