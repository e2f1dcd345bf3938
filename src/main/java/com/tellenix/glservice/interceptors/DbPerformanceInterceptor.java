package com.tellenix.glservice.interceptors;

import com.tellenix.glservice.logging.FormatLogger;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

import java.util.concurrent.TimeUnit;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Advice of the performance advisor (profile "performance"): times the database calls, logs each one and, when a
 * meter registry is present, records it in the timer {@value #TIMER_NAME} tagged with the method.
 */
public class DbPerformanceInterceptor implements MethodInterceptor {
    private static final FormatLogger log = FormatLogger.getLogger(DbPerformanceInterceptor.class);

    static final String TIMER_NAME = "gls.db.calls";

    private MeterRegistry registry;

    @Autowired(required = false)
    public void setRegistry(MeterRegistry registry) {
        this.registry = registry;
    }

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // System.nanoTime is monotonic, so the elapsed time is right even when the wall clock is
        // changed during the call.
        long start = System.nanoTime();
        try {
            return invocation.proceed();
        } finally {
            // This runs in finally, so calls that throw are timed, logged and recorded too, and
            // the exception still propagates.
            long elapsed = System.nanoTime() - start;
            String method = invocation.getMethod().getDeclaringClass().getSimpleName() + "."
                    + invocation.getMethod().getName();
            log.fmtDebug("DB call {0} took {1} ms", method, TimeUnit.NANOSECONDS.toMillis(elapsed));
            if (registry != null) {
                // Micrometer's register returns the existing timer for the same name and tags, so
                // each method keeps one timer.
                Timer.builder(TIMER_NAME).tag("method", method).register(registry)
                        .record(elapsed, TimeUnit.NANOSECONDS);
            }
        }
    }
}
