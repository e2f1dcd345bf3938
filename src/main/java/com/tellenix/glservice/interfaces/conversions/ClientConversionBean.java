package com.tellenix.glservice.interfaces.conversions;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.lm.FlxException;
import com.tellenix.lm.binary.ClientSync;
import com.tellenix.lm.binary.HostId;

/**
 * Converts between stored clients and the client records of sync messages.
 */
public interface ClientConversionBean {

    /**
     * @param instance the server instance
     * @param serverHostId the host id of the server
     * @param client the stored client
     */
    ClientSync convert(GlsServerInstance instance, HostId serverHostId, GlsClient client) throws FlxException;

    /** @return a new (unsaved) client of the instance built from a sync record */
    GlsClient toClient(GlsServerInstance instance, ClientSync client);
}
