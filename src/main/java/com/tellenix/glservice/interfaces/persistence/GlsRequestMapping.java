package com.tellenix.glservice.interfaces.persistence;

/**
 * Maps the request host id of a server instance's clients to the latest client.
 */
public interface GlsRequestMapping {

    GlsClient getLatestClient();

    /**
     * Points the mapping at a newer client of the same request host id.
     */
    void setLatestClient(GlsClient client);
}
