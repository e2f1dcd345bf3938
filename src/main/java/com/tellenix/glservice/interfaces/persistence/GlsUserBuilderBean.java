package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds users.
 */
public interface GlsUserBuilderBean {
}
