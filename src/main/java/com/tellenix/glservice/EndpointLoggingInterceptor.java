package com.tellenix.glservice;

import org.springframework.aop.interceptor.CustomizableTraceInterceptor;

/**
 * Advice of the endpoint advisor: traces entry to and exit from the endpoint methods, with their arguments, return
 * values and times (bean "endpointLogger", which sets the dynamic logger so each endpoint logs under its own class).
 */
public class EndpointLoggingInterceptor extends CustomizableTraceInterceptor {
    /**
     * The trace interceptor is serializable, so this subclass fixes its version id.
     */
    private static final long serialVersionUID = 1L;
}
