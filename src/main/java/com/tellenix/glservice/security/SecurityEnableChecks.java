package com.tellenix.glservice.security;

/**
 * Checks whether the security features are enabled.
 */
public interface SecurityEnableChecks {
}
