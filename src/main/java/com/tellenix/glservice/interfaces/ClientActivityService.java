package com.tellenix.glservice.interfaces;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Records activity on the clients of a server instance.
 */
public interface ClientActivityService {

    /**
     * Records that clients of a server instance were deleted.
     *
     * @param instance the server instance
     * @param count the number of clients deleted
     */
    void recordDeletedClients(GlsServerInstance instance, int count);
}
