package com.tellenix.glservice.interfaces.outgoing;

import com.tellenix.lm.FlxException;

/**
 * Asks the back office to synchronise a server instance.
 */
public interface SyncRequestor {

    /**
     * @param instanceId the server instance to synchronise
     * @param payload the request body
     */
    void requestSync(String instanceId, String payload) throws FlxException;
}
