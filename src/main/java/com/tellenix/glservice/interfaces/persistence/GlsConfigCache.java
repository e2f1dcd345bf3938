package com.tellenix.glservice.interfaces.persistence;

/**
 * Cache of the persisted configuration.
 */
public interface GlsConfigCache {
}
