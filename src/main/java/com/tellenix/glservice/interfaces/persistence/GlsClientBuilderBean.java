package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds clients.
 */
public interface GlsClientBuilderBean {
}
