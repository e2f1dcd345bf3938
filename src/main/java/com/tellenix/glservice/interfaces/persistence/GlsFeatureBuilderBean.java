package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds features.
 */
public interface GlsFeatureBuilderBean {
}
