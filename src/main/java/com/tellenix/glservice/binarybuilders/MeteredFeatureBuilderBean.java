package com.tellenix.glservice.binarybuilders;

/**
 * Builds metered feature records.
 */
public interface MeteredFeatureBuilderBean {
}
