package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds usages.
 */
public interface GlsUsageBuilderBean {
}
