package com.tellenix.glservice.sync;

/**
 * Logging switches of the sync to the parent server.
 */
final class SyncFlags {

    private SyncFlags() {
    }

    /** @return false: after a sync nothing more is logged */
    static boolean logAfterSync() {
        // Both switches reread shared InstancePriorities state on each call; nothing is cached
        // here.
        return InstancePriorities.isFlagClear();
    }

    /** @return true: a sync started when idle logs nothing more */
    static boolean skipIdleLog() {
        return InstancePriorities.isFlag();
    }
}
