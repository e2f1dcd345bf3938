package com.tellenix.glservice.licensing;

import com.tellenix.glservice.licensing.interfaces.CapabilityRequestProcessor;

/**
 * Processes capability requests that acquire features (bean "capaacquire").
 */
public class CapabilityRequestAcquireProcessor implements CapabilityRequestProcessor {
}
