package com.tellenix.glservice;

import com.tellenix.glservice.exceptions.ServiceBusyException;
import com.tellenix.glservice.interfaces.persistence.GlsServerInstance;
import com.tellenix.glservice.logging.FormatLogger;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.server.ResponseStatusException;

/**
 * Advice of the instance bulkhead advisor: a call given a server instance runs only while the {@link InstanceBulkhead}
 * has room for that instance; else it fails at once with a {@link ServiceBusyException}, or, from a method that
 * cannot throw that, a {@link ResponseStatusException} 503 (Service Unavailable) carrying it. Calls without a server
 * instance argument run as they are.
 */
public class InstanceBulkheadInterceptor implements MethodInterceptor {
    private static final FormatLogger log = FormatLogger.getLogger(InstanceBulkheadInterceptor.class);

    private InstanceBulkhead bulkhead;

    @Autowired
    public void setBulkhead(InstanceBulkhead bulkhead) {
        this.bulkhead = bulkhead;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // The first GlsServerInstance argument decides which instance is limited.
        String instanceId = null;
        for (Object argument : invocation.getArguments()) {
            if (argument instanceof GlsServerInstance) {
                instanceId = ((GlsServerInstance) argument).getServerInstanceId();
                break;
            }
        }
        if (instanceId == null) {
            return invocation.proceed();
        }
        // Refusal happens before the try block, so no permit is released that was not taken.
        if (!bulkhead.tryEnter(instanceId)) {
            log.fmtWarn("Too many concurrent calls for server instance {0}; {1} refused", instanceId,
                    invocation.getMethod().getName());
            ServiceBusyException busy =
                    new ServiceBusyException("Too many concurrent calls for server instance " + instanceId);
            // A checked exception the method does not declare would reach a JDK-proxy caller
            // wrapped as UndeclaredThrowableException. In that case an unchecked 503 is thrown
            // instead.
            if (ReflectionUtils.declaresException(invocation.getMethod(), ServiceBusyException.class)) {
                throw busy;
            }
            throw new ResponseStatusException(HttpStatus.SERVICE_UNAVAILABLE, busy.getMessage(), busy);
        }
        // The finally block returns the permit whether the call returns or throws.
        try {
            return invocation.proceed();
        } finally {
            bulkhead.leave(instanceId);
        }
    }
}
