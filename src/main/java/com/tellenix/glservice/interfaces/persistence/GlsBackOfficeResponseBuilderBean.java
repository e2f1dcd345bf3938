package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds stored back office responses.
 */
public interface GlsBackOfficeResponseBuilderBean {
}
