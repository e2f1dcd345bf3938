/*
 * Pairs a server instance with its last sync time; ClientSyncBatch reads both fields after each
 * paginator sync.
 */
package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.binary.Timestamp;

public class SyncPosition {
    public final GlsServerInstance serverInstance;
    public final Timestamp lastSyncTime;

    public SyncPosition(GlsServerInstance glsServerInstance, Timestamp timestamp) {
        this.serverInstance = glsServerInstance;
        this.lastSyncTime = timestamp;
    }

    /**
     * This constructor leaves lastSyncTime null, so readers must allow for it.
     */
    public SyncPosition(GlsServerInstance glsServerInstance) {
        this.serverInstance = glsServerInstance;
        this.lastSyncTime = null;
    }
}
