package com.tellenix.glservice.interfaces.configuration;

import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;

/**
 * Configuration of a locally deployed (single instance) server.
 */
public interface LlsConfiguration {

    /**
     * This takes the instance, where SyncConfiguration.isSyncEnabled takes its id.
     */
    boolean isSyncEnabled(GlsServerInstance serverInstance);
}
