package com.tellenix.glservice.interfaces.sync;

/**
 * Sync of a locally deployed server with the back office.
 */
public interface SyncToFne {

    /** Starts a sync unless one is running. */
    void syncIfIdle();
}
