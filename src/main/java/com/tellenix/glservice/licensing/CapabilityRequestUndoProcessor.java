package com.tellenix.glservice.licensing;

import com.tellenix.glservice.licensing.interfaces.CapabilityRequestProcessor;

/**
 * Processes capability requests that undo an earlier request (bean "capaundo").
 */
public class CapabilityRequestUndoProcessor implements CapabilityRequestProcessor {
}
