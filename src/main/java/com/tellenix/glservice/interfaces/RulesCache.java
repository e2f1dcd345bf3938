package com.tellenix.glservice.interfaces;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Cache of the reservation rules (model definitions) of the server instances.
 */
public interface RulesCache {

    /**
     * Loads the rules of the reservation model of a server instance into the cache.
     */
    void loadRules(GlsServerInstance instance);

    /**
     * Creates or updates the reservation partitions that the model definition of a server instance describes.
     */
    void createOrUpdatePartitionsForModelDefinition(GlsServerInstance instance);
}
