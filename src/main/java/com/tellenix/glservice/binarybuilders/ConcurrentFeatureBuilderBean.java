package com.tellenix.glservice.binarybuilders;

/**
 * Builds concurrent feature records.
 */
public interface ConcurrentFeatureBuilderBean {
}
