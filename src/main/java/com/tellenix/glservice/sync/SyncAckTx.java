package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.binary.SyncAcknowledgmentRecord;
import com.tellenix.lm.binary.Timestamp;

/**
 * The database work done when the back office acknowledges a sync.
 */
public interface SyncAckTx {

    /**
     * @param serverInstance the server instance
     * @param ack the acknowledgment
     * @param lastClientModTime the update time of the last client sent, or null
     * @param extraLogging true to log each deleted client
     * @return the saved server instance
     */
    GlsServerInstance syncAckDbActions(GlsServerInstance serverInstance, SyncAcknowledgmentRecord ack,
            Timestamp lastClientModTime, boolean extraLogging);
}
