package com.tellenix.glservice.sync;

import com.tellenix.glservice.interfaces.dbservice.DbService;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.interfaces.sync.SyncMessageProcessor;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.SharedConstants.PropSigSource;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.Record;
import com.tellenix.lm.binary.SyncMessageRecord;
import com.tellenix.lm.binary.Timestamp;
import com.tellenix.lm.signer.SignerFactory;

import javax.inject.Provider;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Applies a sync message a server instance receives: the message must verify with the instance's back-office
 * signer; its metered summaries and client records are stored, then the sync time, and the instance is ready.
 */
public class SyncProcessor {

    @Autowired
    private Provider<SyncMessageProcessor> processors;

    @Autowired
    private DbService dbService;

    /**
     * @param instance the receiving server instance
     * @param message the sync message
     * @param source who signed the message: the back office, or a peer server
     * @return the updated instance
     * @throws FlxException if the message is an error, of another type, or its signature does not verify
     */
    public GlsServerInstance process(GlsServerInstance instance, Record.PropertyMap message, PropSigSource source)
            throws FlxException {
        final SyncMessageProcessor processor = processors.get();
        // Parsing checks the signature with the back-office signer first, so a message that fails
        // throws before anything is stored.
        final SyncMessageRecord record = processor.parseSyncResponse(message,
                dbService.getSignerFactory(instance).getSigner(SignerFactory.SignatureType.BACK_OFFICE), source);
        processor.processMeteredSummary(instance, record);
        // Read once so every client record in this message is processed against the same current
        // time.
        final Timestamp now = dbService.getCurrentTime();
        // Starts from the stored time and only moves forward through max; a message with no
        // clients leaves it unchanged.
        Timestamp lastSyncTime = instance.getLastSyncTime();
        for (ClientSync client : record.getClients()) {
            lastSyncTime = Timestamp.max(new Timestamp[]{lastSyncTime,
                    processor.processClientSyncRecord(instance, client, now)});
        }
        // Saved only after all clients are processed; the instance is then marked ready.
        instance = processor.setLastSyncTime(instance, source, lastSyncTime);
        instance = processor.setServerReady(instance, true);
        return processor.resetMaintenanceEndTime(instance);
    }
}
