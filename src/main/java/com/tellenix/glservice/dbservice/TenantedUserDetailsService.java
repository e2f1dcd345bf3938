package com.tellenix.glservice.dbservice;

import com.tellenix.glservice.interfaces.dbservice.MultitenantUserDetailsService;

/**
 * The users of the REST API, per tenant (bean `userDetailsService`).
 */
public class TenantedUserDetailsService implements MultitenantUserDetailsService {
}
