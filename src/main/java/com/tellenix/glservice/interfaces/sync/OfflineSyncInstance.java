package com.tellenix.glservice.interfaces.sync;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.Record.PropertyMap;
import com.tellenix.lm.binary.StatusList;
import com.tellenix.lm.binary.SyncMessageRecord;

/**
 * Sync of a server instance that has no connection to the back office (messages carried by hand).
 */
public interface OfflineSyncInstance {

    /**
     * Builds the message that is carried by hand; processSyncAcknowledgment takes the reply that
     * is brought back.
     */
    SyncMessageRecord generateSyncMessage(GlsServerInstance instance, boolean fullSync) throws FlxException;

    /**
     * @param instance the server instance
     * @param acknowledgment the acknowledgment, or null
     * @param statusList receives the statuses of the acknowledgment
     */
    void processSyncAcknowledgment(GlsServerInstance instance, PropertyMap acknowledgment, StatusList statusList)
            throws FlxException;
}
