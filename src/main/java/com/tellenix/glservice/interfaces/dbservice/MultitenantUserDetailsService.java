package com.tellenix.glservice.interfaces.dbservice;

/**
 * Users of the REST API, per tenant.
 */
public interface MultitenantUserDetailsService {
}
