package com.tellenix.glservice.configuration;

/**
 * Base of the server's configuration facades.
 */
public abstract class ConfigurationBase {

    /**
     * This constructor is protected, so only subclasses create instances.
     */
    protected ConfigurationBase() {
    }
}
