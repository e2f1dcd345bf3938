package com.tellenix.glservice.interfaces.configuration;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Configuration of the REST layer of a single instance server; receives the tenant interceptor (a {@code TenantInterceptor}).
 */
public interface ServerInstanceConfiguration {

    /**
     * The interceptor is taken as a plain HandlerInterceptor, so no tenant type is needed here.
     */
    void setTenantInterceptor(HandlerInterceptor tenantInterceptor);
}
