package com.tellenix.glservice.binarybuilders;

/**
 * Builds feature records.
 */
public interface FeatureBuilderBean {
}
