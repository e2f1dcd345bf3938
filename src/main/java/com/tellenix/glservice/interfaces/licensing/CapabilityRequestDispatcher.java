package com.tellenix.glservice.interfaces.licensing;

/**
 * Dispatches capability requests to their processors.
 */
public interface CapabilityRequestDispatcher {
}
