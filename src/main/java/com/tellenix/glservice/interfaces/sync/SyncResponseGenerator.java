package com.tellenix.glservice.interfaces.sync;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.MessageRecord;
import com.tellenix.lm.binary.Record;

/**
 * Answers the sync request of a peer server.
 */
public interface SyncResponseGenerator {

    /**
     * Answers a peer's raw request map with a message record for this instance.
     */
    MessageRecord generate(GlsServerInstance instance, Record.PropertyMap request) throws FlxException;
}
