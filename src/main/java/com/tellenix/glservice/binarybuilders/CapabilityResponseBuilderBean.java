package com.tellenix.glservice.binarybuilders;

/**
 * Builds capability responses.
 */
public interface CapabilityResponseBuilderBean {
}
