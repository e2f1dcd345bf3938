package com.tellenix.glservice.interfaces;

/**
 * Validates the features loaded into a server instance.
 */
public interface FeatureValidator {
}
