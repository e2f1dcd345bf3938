package com.tellenix.glservice;

/**
 * The transaction of a capability request (bean "capabilityRequestTransaction").
 */
public class CapabilityRequestTransaction {
}
