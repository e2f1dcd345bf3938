package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds server instances.
 */
public interface GlsServerInstanceBuilderBean {
}
