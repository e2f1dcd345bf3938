package com.tellenix.glservice.interfaces.persistence;

/**
 * Provider of the persisted objects; passed to the configuration validators and listeners.
 */
public interface GlsProvider {
}
