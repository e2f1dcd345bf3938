package com.tellenix.glservice.binarybuilders;

/**
 * Builds capability requests.
 */
public interface CapabilityRequestBuilderBean {
}
