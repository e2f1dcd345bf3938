package com.tellenix.glservice.interfaces.licensing;

import com.tellenix.glservice.interfaces.persistence.GlsClient;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Changes of the licensing state in the database.
 */
public interface LicensingDbUpdates {

    /**
     * Returns the features a client holds to the server instance.
     */
    void releaseClient(GlsClient client, GlsServerInstance instance);
}
