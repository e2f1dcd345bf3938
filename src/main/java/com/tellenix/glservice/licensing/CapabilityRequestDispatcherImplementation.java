package com.tellenix.glservice.licensing;

import com.tellenix.glservice.interfaces.licensing.CapabilityRequestDispatcher;

/**
 * Dispatches capability requests to their processors (bean "lic.dispatch").
 */
public class CapabilityRequestDispatcherImplementation implements CapabilityRequestDispatcher {
}
