package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds anchor data.
 */
public interface GlsAnchorDataBuilderBean {
}
