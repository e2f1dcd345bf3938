package com.tellenix.glservice.interfaces.sync;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsFeature;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.HostIdType;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;

import java.util.List;

/**
 * Builds the sync messages of a server instance.
 */
public interface SyncMessageOps {

    /**
     * @param instance the server instance
     * @param clients the clients to report
     * @param features the metered features to report, or null
     * @param sourceTime the time the clients were read from
     * @param targetId the id of the receiver
     * @param targetIdType the type of the receiver's id
     */
    SyncMessageRecord buildMessage(GlsServerInstance instance, List<GlsClient> clients, List<GlsFeature> features,
            Timestamp sourceTime, String targetId, HostIdType targetIdType) throws FlxException;

    /**
     * Builds a sync message; the same as {@link #buildMessage}.
     */
    default SyncMessageRecord createSyncMessage(GlsServerInstance instance, List<GlsClient> clients,
            List<GlsFeature> features, Timestamp sourceTime, String targetId, HostIdType targetIdType)
            throws FlxException {
        // Passes every argument on unchanged. Implementations provide buildMessage only, because
        // overriding this default would let the two methods build different messages.
        return buildMessage(instance, clients, features, sourceTime, targetId, targetIdType);
    }
}
