package com.tellenix.glservice.security;

/**
 * Checks whether the security features are enabled (bean "securityEnableChecks").
 */
public class SecurityEnableChecksImpl implements SecurityEnableChecks {
}
