package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds identity data.
 */
public interface GlsIdentityDataBuilderBean {
}
