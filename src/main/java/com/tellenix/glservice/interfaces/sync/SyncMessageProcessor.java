package com.tellenix.glservice.interfaces.sync;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.Record.PropertyMap;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.Signer;

/**
 * Applies incoming sync messages to a server instance.
 */
public interface SyncMessageProcessor {

    /**
     * Callers continue with the returned instance, as it may differ from the argument.
     */
    GlsServerInstance setServerReady(GlsServerInstance instance, boolean ready);

    GlsServerInstance resetMaintenanceEndTime(GlsServerInstance instance);

    /** @return the verified sync message of a response */
    SyncMessageRecord parseSyncResponse(PropertyMap response, Signer signer, PropSigSource source) throws FlxException;

    void processMeteredSummary(GlsServerInstance instance, SyncMessageRecord message);

    /** @return the latest update time seen */
    Timestamp processClientSyncRecord(GlsServerInstance instance, ClientSync client, Timestamp currentTime)
            throws FlxException;

    /**
     * Unlike the ready and maintenance setters, this can throw FlxException, depending on the
     * signature source.
     */
    GlsServerInstance setLastSyncTime(GlsServerInstance instance, PropSigSource source, Timestamp lastSyncTime)
            throws FlxException;

    /** @return the latest update time seen */
    Timestamp recoverClientsAndUsagesFromBackOffice(GlsServerInstance instance, ClientSync client,
            Timestamp currentTime);
}
