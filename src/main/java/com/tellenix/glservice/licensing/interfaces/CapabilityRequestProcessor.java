package com.tellenix.glservice.licensing.interfaces;

/**
 * Processes one kind of capability request.
 */
public interface CapabilityRequestProcessor {
}
