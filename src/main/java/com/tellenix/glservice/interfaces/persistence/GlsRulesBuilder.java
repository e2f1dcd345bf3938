package com.tellenix.glservice.interfaces.persistence;

/**
 * Builds reservation rules.
 */
public interface GlsRulesBuilder {
}
