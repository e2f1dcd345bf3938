package com.tellenix.glservice.sync;

import com.tellenix.glservice.logging.FormatLogger;

/**
 * Holds the logger of the batched sync.
 */
final class SyncLogHolder {

    /**
     * Named after SyncCycle, not this class, so cycle logs share one category.
     */
    private static final FormatLogger logger = FormatLogger.getLogger(SyncCycle.class);

    private SyncLogHolder() {
    }

    static FormatLogger getLogger() {
        return logger;
    }
}
